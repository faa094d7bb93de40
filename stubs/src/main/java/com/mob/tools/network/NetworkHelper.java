// Stands in for the Mob tools HTTP library's client (com.mob.tools.network.NetworkHelper):
// a real HTTP POST through java.net.HttpURLConnection.
package com.mob.tools.network;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class NetworkHelper {

    /**
     * Posts the part as the body, with the headers ({name, value} pairs), and hands the
     * connection to the callback. options: "timeout" (Integer, ms) for connect and read.
     */
    public void rawPost(String url, ArrayList<String[]> headers, ByteArrayPart part,
            HttpResponseCallback callback, HashMap<String, Object> options) throws Throwable {
        Log.i("NetworkHelper", "rawPost " + url + " " + part.buffer.length + " bytes");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (options != null && options.get("timeout") instanceof Integer) {
                conn.setConnectTimeout((Integer) options.get("timeout"));
                conn.setReadTimeout((Integer) options.get("timeout"));
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (String[] header : headers) {
                    conn.setRequestProperty(header[0], header[1]);
                }
            }
            conn.setFixedLengthStreamingMode(part.buffer.length);
            OutputStream out = conn.getOutputStream();
            out.write(part.buffer);
            out.close();
            callback.onResponse(new HttpConnection(conn));
        } finally {
            conn.disconnect();
        }
    }
}
