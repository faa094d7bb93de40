/*
 * Stands in for the game platform's plugin server (a small local replacement). It listens on
 * 127.0.0.1 at the port of the "plugin_server_url" setting in the app's assets/platform.properties.
 * POST a JSON array of plugin class names; the answer is
 * {"code":0,"message":"ok","plugins":{"<name>":{"enabled":..,"info":{..}}}} with each asked name's
 * state and info from its data file plugin_server.json (a name the data does not know: disabled, no
 * info). A body that is not a JSON array of names gets HTTP 400 {"code":400,"message":..}. Each
 * request is logged (tag PluginServer: "status <names>").
 */
package localserver;

import android.content.Context;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginServer {

    private static final String TAG = "PluginServer";
    private static HttpServer server;

    /**
     * Starts the server at the port the app's settings name, once; later calls do nothing.
     */
    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        Properties settings = new Properties();
        InputStream in = context.getAssets().open("platform.properties");
        settings.load(in);
        in.close();
        URI uri = URI.create(settings.getProperty("plugin_server_url"));
        final JSONObject data;
        try {
            data = new JSONObject(new String(PluginServer.class.getResourceAsStream("/plugin_server.json").readAllBytes(),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpServer started = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        started.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer = new JSONObject();
                try {
                    try {
                        JSONArray names = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                        Log.i(TAG, "status " + names);
                        JSONObject plugins = new JSONObject();
                        for (int i = 0; i < names.length(); i++) {
                            String name = names.getString(i);
                            JSONObject known = data.optJSONObject(name);
                            plugins.put(name, known != null ? known : new JSONObject().put("enabled", false));
                        }
                        answer.put("code", 0).put("message", "ok").put("plugins", plugins);
                    } catch (JSONException e) {
                        Log.i(TAG, "bad request " + e.getMessage());
                        status = 400;
                        answer.put("code", 400).put("message", "expected a JSON array of plugin names");
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        started.start();
        server = started;
        Log.i(TAG, "listening on " + uri);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

}
