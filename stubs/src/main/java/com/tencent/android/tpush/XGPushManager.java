/*
 * Stand-in for the XG push SDK's entry point (com.tencent.android.tpush.XGPushManager). There is no
 * push cloud: registering an account gives a device token made from the package and the account,
 * then the message manager sends its reports.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {
    private static final String TAG = "XGPushManager";

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        Log.i(TAG, "registerPush " + account);
        if (account == null || account.length() == 0) {
            callback.onFail(account, 10001, "account is empty");
            return;
        }
        String token = makeToken(context.getPackageName() + ":" + account);
        callback.onSuccess(token, 0);
        com.tencent.android.tpush.service.b.a.a().onRegistered(context.getApplicationContext(), account, token);
    }

    private static String makeToken(String source) {
        try {
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
