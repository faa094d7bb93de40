/*
 * Stand-in for the Momo game SDK's service side (the sign-in, social and pay servers behind
 * com.talvetra.gamesdk.*). Not an SDK class callers use: it holds what the other stand-in classes
 * share. Its data is the file com/talvetra/gamesdk/momo-data.json (stubs/src/main/resources):
 * "accounts" (who can sign in, in switching order, with token, friends and groups), "users",
 * "groups", "wechatAppId" and "clientPackage". The open session (uid, token) and the bound guest
 * accounts are kept in the SharedPreferences file "talvetra_gamesdk", so they last across restarts.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKUserType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MomoService {
    static final String TAG = "MomoService";
    /** errorCode of doFailure for a call made with no session open. */
    public static final int ERROR_NO_SESSION = 401;
    /** errorCode of doFailure for an id that is not in the data. */
    public static final int ERROR_NOT_FOUND = 404;
    /** errorCode of doFailure for a request the service refuses. */
    public static final int ERROR_REFUSED = 400;

    private static JSONObject data;
    static Context appContext;

    private MomoService() {
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try (InputStream in = MomoService.class.getResourceAsStream("/com/talvetra/gamesdk/momo-data.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
                data = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("momo-data.json", e);
            }
        }
        return data;
    }

    /** The SDK's own preferences; a call's context also becomes the one used by calls without. */
    static SharedPreferences prefs(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("talvetra_gamesdk", Context.MODE_PRIVATE);
    }

    /** The signed-in user's id, null when no session is open (or the SDK has no context yet). */
    static String currentUid(Context context) {
        if (context == null && appContext == null)
            return null;
        return prefs(context).getString("uid", null);
    }

    static String token(Context context) {
        return prefs(context).getString("token", null);
    }

    static void open(Context context, JSONObject account) {
        prefs(context).edit().putString("uid", account.optString("id"))
                .putString("token", account.optString("token")).commit();
    }

    static void close(Context context) {
        prefs(context).edit().remove("uid").remove("token").commit();
    }

    static JSONArray accounts() {
        return data().optJSONArray("accounts");
    }

    static JSONObject account(String uid) {
        return find(accounts(), uid);
    }

    static JSONObject user(String id) {
        return find(data().optJSONArray("users"), id);
    }

    static JSONObject group(String id) {
        return find(data().optJSONArray("groups"), id);
    }

    private static JSONObject find(JSONArray array, String id) {
        for (int i = 0; id != null && i < array.length(); i++) {
            if (id.equals(array.optJSONObject(i).optString("id")))
                return array.optJSONObject(i);
        }
        return null;
    }

    static List<JSONObject> users() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray users = data().optJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            list.add(users.optJSONObject(i));
        return list;
    }

    static Set<String> bound(Context context) {
        return new HashSet<String>(prefs(context).getStringSet("bound", new HashSet<String>()));
    }

    /** The signed-in user; a guest account that was bound reads as a Momo account. */
    static MDKPersional persional(Context context) {
        String uid = currentUid(context);
        try {
            JSONObject user = new JSONObject(user(uid).toString());
            if (bound(context).contains(uid))
                user.put("type", MDKUserType.MDKUserTypeMomo.name());
            return new MDKPersional(user);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends "<package>.com.talvetra.com.TOKEN": the game must sign in again. */
    static void tokenExpired(Context context) {
        Context c = context != null ? context : appContext;
        Log.i(TAG, "token expired");
        if (c != null)
            c.sendBroadcast(new Intent(c.getPackageName() + ".com.talvetra.com.TOKEN").setPackage(c.getPackageName()));
    }

    /** The signed-in user's id; with no session open sends the token broadcast and throws. */
    public static String requireSession(Context context) throws MDKException {
        String uid = currentUid(context);
        if (uid == null) {
            tokenExpired(context);
            throw new MDKException("未登录");
        }
        return uid;
    }

    /** The signed-in user's id; with no session open sends the token broadcast, fails the call and
     *  returns null. */
    static String requireSession(Context context, HttpCallBack<?> callBack) {
        String uid = currentUid(context);
        if (uid == null) {
            tokenExpired(context);
            fail(callBack, "未登录", ERROR_NO_SESSION);
        }
        return uid;
    }

    /** Runs an answer on the main thread: at once when called there, else posted to it. */
    public static void deliver(Runnable answer) {
        if (Looper.myLooper() == Looper.getMainLooper())
            answer.run();
        else
            new Handler(Looper.getMainLooper()).post(answer);
    }

    static <T> void succeed(final HttpCallBack<T> callBack, final T result, final String... params) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.doSucess(result, params);
            }
        });
    }

    static void fail(final HttpCallBack<?> callBack, final String message, final int errorCode) {
        Log.i(TAG, "fail " + errorCode + " " + message);
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.doFailure(new MDKException(message), errorCode);
            }
        });
    }

    /** Entries start to start + count - 1 of list (fewer at its end). */
    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = Math.max(from, Math.min(list.size(), from + Math.max(0, count)));
        return new ArrayList<T>(list.subList(from, to));
    }
}
