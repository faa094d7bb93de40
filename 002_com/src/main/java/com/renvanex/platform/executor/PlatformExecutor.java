/*
 * Sets up the platform side for PlatformSdk.init: registers the game with the SDK (settings
 * "momo_app_id", "momo_rd_url", "scheme") and makes UserExecutor the UserInterface with the
 * game's listener and activity. It holds the Yixin API object, created with the "yx_game_id"
 * setting at the process start (PlatformSdk.onApplicationCreate), so that Yixin's start broadcast
 * finds it before the game has started the platform. After a Yixin sign-in has fetched its
 * token, getTokenCallback reports the signed-in account to the given login callback.
 */
package com.renvanex.platform.executor;

import android.app.Activity;
import android.content.Context;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.util.DebugLog;
import com.talvetra.gamesdk.api.MDKMomo;

import im.yixin.gamesdk.api.YXGameApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformExecutor {

    private static final String TAG = "PlatformExecutor";
    /** Sign-in success, the code before 105 (failure) and 106 (cancel). */
    public static final int ACTION_RET_LOGIN_SUCCESS = 104;

    private static PlatformExecutor instance;
    private YXGameApi yxApi;

    public static synchronized PlatformExecutor getInstance() {
        if (instance == null) {
            instance = new PlatformExecutor();
        }
        return instance;
    }

    public void init(Activity activity, PlatformSdkListener listener) {
        MDKMomo.defaultMDKMomo().registerWithAppinfo(PlatformSdk.getPropertie("momo_app_id"),
                PlatformSdk.getPropertie("momo_rd_url"), PlatformSdk.getPropertie("scheme"), activity);
        UserExecutor executor = new UserExecutor();
        executor.listener = listener;
        executor.init(activity);
    }

    public void createYXApi(Context context) {
        yxApi = YXGameApi.createApi(context, PlatformSdk.getPropertie("yx_game_id"));
    }

    public YXGameApi getYXApi() {
        return yxApi;
    }

    /**
     * Reports 104 with {"user_id","token","platform":"yixin"} of the account Yixin signed in.
     */
    public void getTokenCallback(PlatformSdkListener loginCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", yxApi.getOpenId());
            json.put("token", yxApi.getAccessToken());
            json.put("platform", "yixin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.log(TAG, "yixin login " + json);
        loginCallback.onCallBack(ACTION_RET_LOGIN_SUCCESS, json.toString());
    }
}
