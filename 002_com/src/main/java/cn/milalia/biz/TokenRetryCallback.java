/*
 * Handles a multipart upload response and recovers once from an expired login. A 402 status clears
 * the stored token, logs in again and reposts the same part with fresh headers, reusing this same
 * callback.
 */
package cn.milalia.biz;

import cn.milalia.core.biz.AuthStore;

import com.mob.tools.network.ByteArrayPart;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

final class TokenRetryCallback implements HttpResponseCallback {

    final byte[] data;
    final NetworkHelper helper;
    final String url;
    final ByteArrayPart part;
    final HashMap res;
    private int retryCount;

    TokenRetryCallback(byte[] data, NetworkHelper helper, String url,
                            ByteArrayPart part, HashMap res) {
        this.data = data;
        this.helper = helper;
        this.url = url;
        this.part = part;
        this.res = res;
        this.retryCount = 0;
    }

    @Override
    public void onResponse(HttpConnection conn) throws Throwable {
        if (conn.getResponseCode() == 402) {
            // 重新登录，并重试，仅允许重新登录1次
            AuthStore.getInstance(ServerApi.context).setToken("");
            // retryCount lives on this instance, which is passed to rawPost again, so a second 402
            // skips the retry and goes to readResponse. The token is still cleared first.
            if (retryCount < 1) {
                ++retryCount;
                String token = ServerApi.login();
                ArrayList headers
                        = ServerApi.partHeaders(data, token);
                helper.rawPost(url, headers, part, this, null);
                return;
            }
        }

        ServerApi.readResponse(conn, res);
    }

}
