/*
 * Asks the plugin server which plugins are enabled. actionStart posts the names given to
 * putReqData (a JSON array) to the server at the "plugin_server_url" setting, on a background
 * thread. The server answers {"code":0,"plugins":{"<name>":{"enabled":true,"info":{...}}}}; every
 * asked name is kept in the app's preferences with its state (a name the answer leaves out is kept
 * as disabled) and its info, and the observers then get onSuccess on the main thread. A server that
 * cannot be reached, an HTTP error, a non-zero code or an unreadable answer keeps nothing and gives
 * onFailure(code, message). isPluginEnabled, getPluginInfo and needsUpdate read what was kept.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionRequest extends ActionSupport {

    private static final String TAG = "ActionRequest";
    private static final String PREFS_NAME = "renvanex_plugin_status";
    private static final String KEY_PLUGIN = "plugin.";
    private static final String KEY_KEPT = "kept";
    /** Failure codes of this side: no server setting, no connection, an unreadable answer. */
    public static final int ERROR_NO_SERVER = -1;
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_ANSWER = -3;

    private final Context context;
    private JSONArray reqData = new JSONArray();

    public ActionRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public void putReqData(JSONArray reqData) {
        this.reqData = reqData;
    }

    @Override
    public void actionStart() {
        final String url = PlatformSdk.getPropertie("plugin_server_url");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                if (url == null) {
                    code = ERROR_NO_SERVER;
                    message = "no plugin_server_url setting";
                } else {
                    try {
                        final JSONObject answer = post(url);
                        code = answer.optInt("code", ERROR_ANSWER);
                        message = answer.optString("message");
                        if (code == 0) {
                            keep(answer.optJSONObject("plugins"));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifySuccess(answer);
                                }
                            });
                            return;
                        }
                    } catch (IOException e) {
                        code = ERROR_NETWORK;
                        message = e.toString();
                    } catch (JSONException e) {
                        code = ERROR_ANSWER;
                        message = e.toString();
                    } catch (HttpError e) {
                        code = e.status;
                        message = e.getMessage();
                    }
                }
                DebugLog.log(TAG, "plugin status request failed: " + code + " " + message);
                final int errorCode = code;
                final String errorMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure(errorCode, errorMessage);
                    }
                });
            }
        }).start();
    }

    private JSONObject post(String url) throws IOException, JSONException, HttpError {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(reqData.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpError(status, read(conn.getErrorStream()));
            }
            return new JSONObject(read(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    private void keep(JSONObject plugins) throws JSONException {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < reqData.length(); i++) {
            String name = reqData.getString(i);
            JSONObject status = plugins == null ? null : plugins.optJSONObject(name);
            editor.putString(KEY_PLUGIN + name, (status == null ? new JSONObject().put("enabled", false) : status).toString());
        }
        editor.putBoolean(KEY_KEPT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject kept(Context context, String name) {
        String status = prefs(context).getString(KEY_PLUGIN + name, null);
        try {
            return status == null ? null : new JSONObject(status);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the last answer kept has the plugin enabled; false for an unknown plugin.
     */
    public static boolean isPluginEnabled(Context context, String name) {
        JSONObject status = kept(context, name);
        return status != null && status.optBoolean("enabled", false);
    }

    public static JSONObject getPluginInfo(Context context, String name) {
        JSONObject status = kept(context, name);
        return status == null ? null : status.optJSONObject("info");
    }

    /**
     * True when an earlier answer is kept, which the next request will update; the plugins can be
     * checked from it before the request ends.
     */
    public static boolean needsUpdate(Context context) {
        return prefs(context).getBoolean(KEY_KEPT, false);
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
