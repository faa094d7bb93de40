/*
 * Stands in for the Yixin SDK's base receiver: when Yixin starts it broadcasts ACTION_REFRESH_YXAPP
 * and the app registers again with its app id (getAppId). The stand-in logs the registration
 * (tag YXAPIBaseBroadcastReceiver: "registerApp <id>", or "registerApp none" with no id), then
 * calls onAfterYixinStart with the broadcast's protocol.
 */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_REFRESH_YXAPP = "im.yixin.sdk.api.Intent.ACTION_REFRESH_YXAPP";

    @Override
    public void onReceive(Context context, Intent intent) {
        YXMessageProtocol protocol = YXMessageProtocol.parse(intent);
        Log.i("YXAPIBaseBroadcastReceiver", "received " + protocol);
        String appId = getAppId(context);
        Log.i("YXAPIBaseBroadcastReceiver", "registerApp " + (TextUtils.isEmpty(appId) ? "none" : appId));
        onAfterYixinStart(protocol);
    }

    protected abstract String getAppId(Context context);

    protected abstract void onAfterYixinStart(YXMessageProtocol protocol);
}
