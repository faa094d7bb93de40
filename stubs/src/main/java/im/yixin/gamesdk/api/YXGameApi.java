/*
 * Stands in for the Yixin game SDK's API object (a sign-in service: a plain stand-in). It holds the
 * game id the app registered with; fetchToken trades the code of a Yixin sign-in reply for an
 * access token and the account's open id (derived from the game id and code), answering -1 for an
 * empty code. Logged with tag YXGameApi.
 */
package im.yixin.gamesdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class YXGameApi {

    private static final String TAG = "YXGameApi";

    private final String gameId;
    private String accessToken;
    private String openId;

    private YXGameApi(String gameId) {
        this.gameId = gameId;
    }

    public static YXGameApi createApi(Context context, String gameId) {
        Log.i(TAG, "createApi " + gameId);
        return new YXGameApi(gameId);
    }

    public String getGameId() {
        return gameId;
    }

    public void fetchToken(Context context, String code, YXGameRequestListener<Void> listener) {
        Log.i(TAG, "fetchToken " + code);
        listener.onPreRequest();
        if (TextUtils.isEmpty(code)) {
            listener.callback(-1, null);
            return;
        }
        openId = UUID.nameUUIDFromBytes((gameId + ":" + code).getBytes(StandardCharsets.UTF_8)).toString();
        accessToken = UUID.randomUUID().toString().replace("-", "");
        listener.callback(0, null);
    }

    /** The token of the last successful fetchToken, or null. */
    public String getAccessToken() {
        return accessToken;
    }

    /** The signed-in account of the last successful fetchToken, or null. */
    public String getOpenId() {
        return openId;
    }
}
