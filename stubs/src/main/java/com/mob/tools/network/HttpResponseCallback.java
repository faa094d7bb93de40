// Stands in for the Mob tools HTTP library's response callback (com.mob.tools.network.HttpResponseCallback).
package com.mob.tools.network;

public interface HttpResponseCallback {
    void onResponse(HttpConnection conn) throws Throwable;
}
