/*
 * Stand-in for the Momo game SDK's screens (com.talvetra.gamesdk.api.MDKLaunch). The personal
 * center is the SDK's own page (an intent with action com.talvetra.gamesdk.PERSONAL_CENTER); the
 * other screens live in the SDK's client app (the data file's "clientPackage"): when it is not
 * installed they throw MDKSupportException, and an unknown user or group throws MDKException.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;

public class MDKLaunch {
    private static final String TAG = "MDKLaunch";

    public Intent getPersionalCenterActivityIntet(Context context) {
        Log.i(TAG, "getPersionalCenterActivityIntet");
        return new Intent("com.talvetra.gamesdk.PERSONAL_CENTER")
                .putExtra("appid", MDKMomo.defaultMDKMomo().getAppId())
                .putExtra("uid", MomoService.currentUid(context));
    }

    public Intent getMomobaActivityIntent(Context context) throws MDKException {
        Log.i(TAG, "getMomobaActivityIntent");
        return clientIntent(context, "momoba", MDKMomo.defaultMDKMomo().getAppId());
    }

    public Intent getGroupProfileActivityIntent(String groupId, Context context) throws MDKException {
        Log.i(TAG, "getGroupProfileActivityIntent " + groupId);
        Intent intent = clientIntent(context, "group", groupId);
        if (MomoService.group(groupId) == null)
            throw new MDKException("群组不存在: " + groupId);
        return intent;
    }

    public Intent getUserProfileActivityIntent(String userId, Context context) throws MDKException {
        Log.i(TAG, "getUserProfileActivityIntent " + userId);
        Intent intent = clientIntent(context, "user", userId);
        if (MomoService.user(userId) == null)
            throw new MDKException("用户不存在: " + userId);
        return intent;
    }

    /** A view intent for the client app: "talvetra://<page>/<id>". */
    static Intent clientIntent(Context context, String page, String id) throws MDKSupportException {
        String client = MomoService.data().optString("clientPackage");
        try {
            context.getPackageManager().getPackageInfo(client, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new MDKSupportException("客户端未安装: " + client);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("talvetra://" + page + "/" + Uri.encode(id))).setPackage(client);
    }
}
