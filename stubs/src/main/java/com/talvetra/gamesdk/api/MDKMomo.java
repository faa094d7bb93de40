/*
 * Stand-in for the Momo game SDK's entry point (com.talvetra.gamesdk.api.MDKMomo): app
 * registration, sign-in, sign-out, account switch, binding and app state, written from its
 * callers. Sign-in takes no user input here: it signs in the first account of the data file (or
 * the one whose session is still open from an earlier run); signing in again while this run's
 * session is open switches to the next account of the data file. Every call is logged under
 * "MDKMomo".
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKUserType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

public class MDKMomo {
    private static final String TAG = "MDKMomo";
    private static MDKMomo instance;

    /** Set by the WeChat entry activity to "<errCode>  <code>" when WeChat answers a sign-in. */
    public String result;

    private String appId;
    private String scheme;
    private HttpCallBack<MDKPersional> logoutListener;
    private HttpCallBack<MDKPersional> switchAccountListener;
    private ScreenShotCallback screenCallback;
    /** A session was opened by login in this run (not only restored from the last one). */
    private boolean openedThisRun;

    public static synchronized MDKMomo defaultMDKMomo() {
        if (instance == null)
            instance = new MDKMomo();
        return instance;
    }

    /** Registers the game; scheme prefixes the logout broadcast's action. */
    public void registerWithAppinfo(String appId, String rdUrl, String scheme, Context context) {
        Log.i(TAG, "registerWithAppinfo " + appId + " " + rdUrl + " " + scheme);
        this.appId = appId;
        this.scheme = scheme;
        MomoService.appContext = context.getApplicationContext();
    }

    public void setGameMainActivity(Activity activity) {
        Log.i(TAG, "setGameMainActivity " + activity.getClass().getName());
    }

    /** Told when the session ends: doSucess with the account that signed out, or doFailure when
     *  none was open. */
    public void setLogoutListener(HttpCallBack<MDKPersional> listener) {
        Log.i(TAG, "setLogoutListener");
        logoutListener = listener;
    }

    /** Told when a sign-in replaces the open session's account: doSucess(account, token). */
    public void setSwitchAccountListener(HttpCallBack<MDKPersional> listener) {
        Log.i(TAG, "setSwitchAccountListener");
        switchAccountListener = listener;
    }

    public void setScreenCallback(ScreenShotCallback callback) {
        Log.i(TAG, "setScreenCallback");
        screenCallback = callback;
    }

    ScreenShotCallback getScreenCallback() {
        return screenCallback;
    }

    String getAppId() {
        return appId;
    }

    /**
     * Signs in and answers callBack.doSucess(account, token). With this run's session already open
     * it is an account switch: the next account of the data file signs in and the switch-account
     * listener (or, without one, callBack) gets it. Before registerWithAppinfo it fails.
     */
    public void login(Activity activity, HttpCallBack<MDKPersional> callBack) {
        Log.i(TAG, "login " + activity.getClass().getName());
        if (appId == null) {
            MomoService.fail(callBack, "SDK未注册", MomoService.ERROR_REFUSED);
            return;
        }
        String uid = MomoService.currentUid(activity);
        JSONArray accounts = MomoService.accounts();
        JSONObject account = uid != null ? MomoService.account(uid) : null;
        HttpCallBack<MDKPersional> target = callBack;
        if (account == null) {
            account = accounts.optJSONObject(0);
        } else if (openedThisRun) {
            int next = 0;
            while (!accounts.optJSONObject(next).optString("id").equals(uid))
                next++;
            account = accounts.optJSONObject((next + 1) % accounts.length());
            if (switchAccountListener != null)
                target = switchAccountListener;
        }
        MomoService.open(activity, account);
        openedThisRun = true;
        Log.i(TAG, "signed in " + account.optString("id"));
        MomoService.succeed(target, MomoService.persional(activity), account.optString("token"));
    }

    public void logout(Context context) {
        Log.i(TAG, "logout");
        endSession(context);
    }

    public void logout() {
        Log.i(TAG, "logout");
        endSession(MomoService.appContext);
    }

    /** Ends the session, tells the logout listener and sends "<scheme>.com.talvetra.com.LOGOUT". */
    private void endSession(Context context) {
        if (MomoService.currentUid(context) == null) {
            if (logoutListener != null)
                MomoService.fail(logoutListener, "未登录", MomoService.ERROR_NO_SESSION);
            return;
        }
        MDKPersional account = MomoService.persional(context);
        MomoService.close(context);
        openedThisRun = false;
        if (logoutListener != null)
            MomoService.succeed(logoutListener, account);
        context.sendBroadcast(new Intent(scheme + ".com.talvetra.com.LOGOUT").setPackage(context.getPackageName()));
    }

    /** A session is open, from this run or kept from an earlier one. */
    public boolean isAuthorized() {
        return MomoService.currentUid(null) != null;
    }

    public String getCurrentUserId() {
        return MomoService.currentUid(null);
    }

    /**
     * Binds the signed-in guest account to a Momo account and sends
     * "<package>.com.talvetra.com.bind.SUCCESS"; an account that is no guest (or already bound) is
     * left alone. With no session open it sends the token broadcast.
     */
    public void goBindAuth(Activity activity) {
        Log.i(TAG, "goBindAuth");
        String uid = MomoService.currentUid(activity);
        if (uid == null) {
            MomoService.tokenExpired(activity);
            return;
        }
        if (MomoService.persional(activity).getUserType() != MDKUserType.MDKUserTypeGuest) {
            Log.i(TAG, "not a guest account: " + uid);
            return;
        }
        Set<String> bound = MomoService.bound(activity);
        bound.add(uid);
        MomoService.prefs(activity).edit().putStringSet("bound", bound).commit();
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".com.talvetra.com.bind.SUCCESS")
                .setPackage(activity.getPackageName()));
    }

    /** The role data (JSON) the game reports for the signed-in account. */
    public void submitPlayerDataWithDic(String playerData) {
        Log.i(TAG, "submitPlayerDataWithDic " + MomoService.currentUid(null) + " " + playerData);
    }

    public void appBecomeActive() {
        Log.i(TAG, "appBecomeActive");
    }

    public void appBecomeBackgroud(Context context) {
        Log.i(TAG, "appBecomeBackgroud");
    }

    public void resourceLoaded() {
        Log.i(TAG, "resourceLoaded");
    }

    /** The WeChat app id from the data file. */
    public String getWechat() {
        return MomoService.data().optString("wechatAppId");
    }
}
