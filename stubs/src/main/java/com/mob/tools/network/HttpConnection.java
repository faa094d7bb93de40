// Stands in for the Mob tools HTTP library's connection (com.mob.tools.network.HttpConnection):
// the answer of a request, read from a java.net.HttpURLConnection.
package com.mob.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpConnection {

    private final HttpURLConnection conn;

    HttpConnection(HttpURLConnection conn) {
        this.conn = conn;
    }

    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    /** the answer's body, the error body for a status of 400 and above */
    public InputStream getInputStream() throws IOException {
        return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
    }
}
