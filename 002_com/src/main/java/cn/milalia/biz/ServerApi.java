/*
 * Uploads a video file to the server in parts and can also share it, doing the work on background
 * threads. Each request goes through post, which adds the token and an MD5 header and fills a
 * result map through TokenRetryCallback. checkResult turns that map into an exception for any
 * status other than 200. The token comes from AuthStore, or from login when none is stored. The
 * static context must be set before any call, because baseUrl, isMobileUploadAllowed and the token
 * lookup all read through it.
 */
package cn.milalia.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.milalia.core.biz.AuthStore;
import cn.milalia.core.biz.UploadOffsetNotFoundException;

import com.mob.tools.network.ByteArrayPart;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 视频上传服务器的接口，地址为资源srec_server_url */
public class ServerApi {

    /** 应用的上下文，由程序启动时设置 */
    public static Context context;

    /**
     * 64 * 1024 = 65536 bytes per request, so a 150000-byte file is sent as parts of 65536, 65536
     * and 18928 bytes.
     */
    static final int PART_SIZE = 64 * 1024;

    private static final HashMap<String, Object> OPTIONS = new HashMap<String, Object>();

    static {
        // Shared by every rawPost in this class as NetworkHelper's "timeout" option.
        OPTIONS.put("timeout", 30000);
    }

    static String baseUrl() {
        return context.getString(R.getStringRes(context, "srec_server_url"));
    }

    /** 是否允许在移动网络下上传，资源srec_mobile_upload_allowed，默认不允许 */
    public static boolean isMobileUploadAllowed() {
        int id = context.getResources().getIdentifier("srec_mobile_upload_allowed", "bool",
                context.getPackageName());
        // getIdentifier returns 0 when the app defines no such bool resource, and that case counts
        // as not allowed.
        return id != 0 && context.getResources().getBoolean(id);
    }

    /** 登录服务器，保存并返回新的token */
    static String login() throws Throwable {
        final HashMap<String, Object> res = new HashMap<String, Object>();
        byte[] data = context.getPackageName().getBytes("UTF-8");
        new NetworkHelper().rawPost(baseUrl() + "/login", null, new ByteArrayPart(data),
                new HttpResponseCallback() {
                    public void onResponse(HttpConnection conn) throws Throwable {
                        readResponse(conn, res);
                    }
                }, OPTIONS);
        // Throws unless the status is 200, so the token is stored only after a successful login
        // answer.
        checkResult(res);
        String token = (String) res.get("token");
        AuthStore.getInstance(context).setToken(token);
        return token;
    }

    /** 分片的请求头：token和分片的MD5 */
    static ArrayList<String[]> partHeaders(byte[] data, String token) throws Throwable {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder md5 = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops negative bytes from sign-extending, so each of the 16 digest
            // bytes becomes exactly two lowercase hex digits, 32 in all.
            md5.append(String.format("%02x", b & 0xff));
        }
        ArrayList<String[]> headers = new ArrayList<String[]>();
        headers.add(new String[] {"token", token});
        headers.add(new String[] {"Content-MD5", md5.toString()});
        return headers;
    }

    /** 把服务器的应答读入map：status为应答码，其余为应答json的字段 */
    static void readResponse(HttpConnection conn, HashMap<String, Object> res) throws Throwable {
        // The status is stored before the body is read, so checkResult can judge the answer even
        // when there is no body or the body is not JSON.
        res.put("status", conn.getResponseCode());
        InputStream in = conn.getInputStream();
        if (in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        String body = out.toString("UTF-8").trim();
        // Only a body that starts with "{" is parsed; any other text is dropped and the map keeps
        // just the status.
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                res.put(key, json.get(key));
            }
        }
    }

    private static void checkResult(HashMap<String, Object> res) throws Throwable {
        Object status = res.get("status");
        // A 409 is raised as UploadOffsetNotFoundException with the answer's error field, kept
        // apart from the IOException used for every other non-200 status.
        if (Integer.valueOf(HttpURLConnection.HTTP_CONFLICT).equals(status)) {
            throw new UploadOffsetNotFoundException(String.valueOf(res.get("error")));
        }
        if (!Integer.valueOf(HttpURLConnection.HTTP_OK).equals(status)) {
            throw new IOException("server answered " + status + ": " + res.get("error"));
        }
    }

    private static String token() throws Throwable {
        String token = AuthStore.getInstance(context).getToken();
        // An empty or missing stored token triggers login, which also stores the new token.
        return TextUtils.isEmpty(token) ? login() : token;
    }

    /** 上传的文件在服务器上的名字 */
    static String keyOf(String path) {
        String name = new File(path).getName();
        // Only a trailing lowercase ".mp4" is cut off: /x/clip.mp4 gives clip, while clip.MP4
        // stays clip.MP4.
        return name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name;
    }

    /** 以token重试的方式发送一个请求，返回服务器的应答 */
    private static HashMap<String, Object> post(String url, byte[] data) throws Throwable {
        HashMap<String, Object> res = new HashMap<String, Object>();
        NetworkHelper helper = new NetworkHelper();
        ByteArrayPart part = new ByteArrayPart(data);
        // The headers hold the current token and this part's MD5. TokenRetryCallback gets the
        // request's pieces and the res map that checkResult reads afterwards.
        helper.rawPost(url, partHeaders(data, token()), part,
                new TokenRetryCallback(data, helper, url, part, res), OPTIONS);
        checkResult(res);
        return res;
    }

    /** 分片上传文件，每片带偏移量，extra中有stop时停止 */
    static HashMap<String, Object> upload(String path, String meta, HashMap<String, Object> extra,
            ActionCallback callback) throws Throwable {
        File file = new File(path);
        long total = file.length();
        String url = baseUrl() + "/upload?key=" + URLEncoder.encode(keyOf(path), "UTF-8")
                + "&total=" + total + (meta == null ? "" : "&meta=" + URLEncoder.encode(meta, "UTF-8"));
        HashMap<String, Object> res;
        long offset = 0;
        FileInputStream in = new FileInputStream(file);
        try {
            do {
                // The stop key is checked once before each part, so setting it ends the upload at
                // the next part boundary with an IOException.
                if (extra.containsKey("stop")) {
                    throw new IOException("network is stopped");
                }
                // Each part is the smaller of PART_SIZE and the bytes left. An empty file still
                // sends one zero-length part at offset 0, because the do-while body always runs
                // once.
                byte[] buf = new byte[(int) Math.min(PART_SIZE, total - offset)];
                int n = 0;
                // read may return fewer bytes than asked, so this loops until the part is full.
                // Reaching the end early means the file got shorter after its length was taken.
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) {
                        throw new IOException("file shrank: " + path);
                    }
                    n += r;
                }
                res = post(url + "&offset=" + offset, buf);
                offset += n;
                // Whole percent of bytes sent, rounded down: after the first part of a 150000-byte
                // file, 65536*100/150000 = 43. The multiplication is done in long, so large files
                // do not overflow.
                callback.progress(total == 0 ? 100 : (int) (offset * 100 / total));
            } while (offset < total);
        } finally {
            in.close();
        }
        return res;
    }

    /** 上传视频，进度、成功和失败在主线程回调 */
    public static void uploadVideo(final String path, final String meta,
            final HashMap<String, Object> extra, final ActionCallback callback) {
        new Thread("srec-upload") {
            public void run() {
                try {
                    // success receives the answer map of the last part; any throwable, including a
                    // stop, goes to failure instead.
                    callback.success(upload(path, meta, extra, callback));
                } catch (Throwable t) {
                    callback.failure(t);
                }
            }
        }.start();
    }

    /** 上传视频并以标题分享，extra随分享一起发送 */
    public static void shareVideo(final String path, final String title,
            final HashMap<String, Object> extra, final ActionCallback callback) {
        new Thread("srec-share") {
            public void run() {
                try {
                    // A new empty map is passed as extra, so no stop key is seen during this
                    // upload. The caller's extra is only sent as part of the share body.
                    upload(path, null, new HashMap<String, Object>(), callback);
                    JSONObject body = new JSONObject();
                    body.put("title", title);
                    body.put("extra", new JSONObject(extra));
                    // The share request also goes through post, so it carries the token and MD5
                    // headers like the parts do, and its answer map is what success receives.
                    callback.success(post(baseUrl() + "/share?key="
                            + URLEncoder.encode(keyOf(path), "UTF-8"), body.toString().getBytes("UTF-8")));
                } catch (Throwable t) {
                    callback.failure(t);
                }
            }
        }.start();
    }

}
