// Stands in for the video-recorder service's upload server: a small HTTP server on 127.0.0.1 at the
// port of the srec_server_url setting. It hands out tokens (/login), answers 402 for an unknown or
// expired token, stores upload parts at their offsets (/upload, 409 when it does not know the offset)
// and answers a share with its title (/share). Stored videos go to a temporary folder.
package cn.milalia.server;

import android.content.Context;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

public class UploadServer implements HttpHandler {

    private static UploadServer instance;

    private final File dir;
    private final HashMap<String, Long> tokens = new HashMap<String, Long>();
    private final HashMap<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private final HashMap<String, String> titles = new HashMap<String, String>();
    private long tokenLifetime = -1;

    private UploadServer(File dir) {
        this.dir = dir;
    }

    /** starts the server once, at the port of the app's srec_server_url setting */
    public static synchronized UploadServer start(Context context) throws IOException {
        if (instance == null) {
            String url = context.getString(context.getResources().getIdentifier("srec_server_url", "string",
                    context.getPackageName()));
            int port = URI.create(url).getPort();
            UploadServer server = new UploadServer(Files.createTempDirectory("upload-server").toFile());
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server);
            http.start();
            Log.i("UploadServer", "listening on 127.0.0.1:" + port + ", videos in " + server.dir);
            instance = server;
        }
        return instance;
    }

    /** the stored video of that key (the file name without .mp4), null until its upload is complete */
    public synchronized File storedVideo(String key) {
        File file = new File(dir, key + ".mp4");
        return file.exists() ? file : null;
    }

    /** the title the video of that key was shared with, null if not shared */
    public synchronized String sharedTitle(String key) {
        return titles.get(key);
    }

    /** every token handed out so far expires */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** tokens expire that many ms after they are handed out; -1: never */
    public synchronized void setTokenLifetime(long ms) {
        tokenLifetime = ms;
    }

    /** forgets the parts received so far for that key, as if the upload had timed out */
    public synchronized void forget(String key) {
        uploads.remove(key);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            HashMap<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("token");
            Log.i("UploadServer", exchange.getRequestMethod() + " " + path + " " + query + " " + body.length + " bytes");
            synchronized (this) {
                if ("/login".equals(path)) {
                    String newToken = UUID.randomUUID().toString();
                    tokens.put(newToken, System.currentTimeMillis());
                    answer.put("token", newToken);
                    status = 200;
                } else if (!isValid(token)) {
                    answer.put("error", "token expired");
                    status = 402;
                } else if ("/upload".equals(path)) {
                    status = upload(query, body, exchange.getRequestHeaders().getFirst("Content-MD5"), answer);
                } else if ("/share".equals(path)) {
                    status = share(query.get("key"), new JSONObject(new String(body, StandardCharsets.UTF_8)), answer);
                } else {
                    answer.put("error", "not found");
                    status = 404;
                }
            }
        } catch (Exception e) {
            Log.w("UploadServer", "bad request", e);
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e));
            } catch (Exception ignored) {
                // a string value always goes in
            }
        }
        Log.i("UploadServer", "answer " + status + " " + answer);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private boolean isValid(String token) {
        Long issued = token == null ? null : tokens.get(token);
        return issued != null && (tokenLifetime < 0 || System.currentTimeMillis() - issued < tokenLifetime);
    }

    private int upload(HashMap<String, String> query, byte[] part, String md5, JSONObject answer) throws Exception {
        String key = query.get("key");
        long offset = Long.parseLong(query.get("offset"));
        long total = Long.parseLong(query.get("total"));
        if (!hex(MessageDigest.getInstance("MD5").digest(part)).equals(md5)) {
            answer.put("error", "part damaged");
            return 400;
        }
        if (offset == 0) {
            uploads.put(key, new ByteArrayOutputStream());
        }
        ByteArrayOutputStream received = uploads.get(key);
        if (received == null || received.size() != offset) {
            answer.put("error", "offset not found");
            return 409;
        }
        received.write(part);
        answer.put("received", received.size());
        if (received.size() >= total) {
            Files.write(new File(dir, key + ".mp4").toPath(), received.toByteArray());
            uploads.remove(key);
            answer.put("key", key);
            answer.put("meta", query.get("meta"));
        }
        return 200;
    }

    private int share(String key, JSONObject request, JSONObject answer) throws Exception {
        if (key == null || !new File(dir, key + ".mp4").exists()) {
            answer.put("error", "no such video");
            return 404;
        }
        titles.put(key, request.getString("title"));
        answer.put("key", key);
        answer.put("title", request.getString("title"));
        return 200;
    }

    private static HashMap<String, String> parseQuery(String query) throws IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }


    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
