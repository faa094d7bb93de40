// Stands in for the video-recorder SDK core's sign-in store (cn.milalia.core.biz.AuthStore):
// the upload server's token, kept in the app's shared preferences.
package cn.milalia.core.biz;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStore {

    private final SharedPreferences prefs;

    private AuthStore(Context context) {
        prefs = context.getSharedPreferences("srec_auth", Context.MODE_PRIVATE);
    }

    public static AuthStore getInstance(Context context) {
        return new AuthStore(context);
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).commit();
    }
}
