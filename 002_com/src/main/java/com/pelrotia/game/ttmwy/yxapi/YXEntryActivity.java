/*
 * Entry activity the Yixin game SDK calls back into after a login or share round trip. onResp
 * turns a successful auth result into a token fetch, and any other auth result into a failure
 * callback to the platform listener; share results are only logged. onReq logs incoming share
 * requests and, for a show-message request, relaunches the app. After a successful auth, the
 * activity stays open until getToken's callback finishes it.
 */
package com.pelrotia.game.ttmwy.yxapi;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.PlatformExecutor;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.ShowYXMessageFromYX;

public class YXEntryActivity extends BaseYXGameEntryActivity {

    private static final String TAG = "YXEntryActivity";

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG,"onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction=" + resp.transaction);
        // Type 2 is read as an auth response and type 1 as a share response, matching the casts
        // below; any other type, and any errCode not listed, is only logged.
        switch (resp.getType()) {
            case 2:
                SendAuthToYX.Resp authResp = (SendAuthToYX.Resp) resp;
                switch (authResp.errCode) {
                    case 0:
                         Log.d(TAG,"YXEntryActivity YixinConstants.RESP_SEND_AUTH_TYPE ERR_OK 登录成功");
                        // A zero errCode carries an auth code that must be exchanged for a token
                        // before the login counts as done.
                        getToken(authResp.code);
                        break;
                    case -1:
                        // Both -1 and -4 report code 105, so the listener cannot tell a failure
                        // from a refusal; only a cancel uses 106.
                        UserInterface.getListener().onCallBack(105, "登录失败");
                        break;
                    case -2:
                        UserInterface.getListener().onCallBack(106, "用户取消");
                        break;
                    case -4:
                        UserInterface.getListener().onCallBack(105, "用户拒绝");
                        break;
                }
                break;
            case 1:
                    SendMessageToYX.Resp messageResp = (SendMessageToYX.Resp)resp;
                // Share outcomes go only to the log; neither the listener nor the game hears about
                // them.
                switch (messageResp.errCode){
                    case 0:
                        Log.d(TAG,"YXEntryActivity YixinConstants.RESP_SEND_MESSAGE_TYPE ERR_OK 分享成功");
                        break;
                    case -1:
                        Log.d(TAG,"YXEntryActivity YixinConstants.RESP_SEND_MESSAGE_TYPE ERR_COMM 分享失败");
                        break;
                    case -2:
                        Log.d(TAG,"YXEntryActivity YixinConstants.RESP_SEND_MESSAGE_TYPE ERR_USER_CANCEL 用户取消");
                        break;
                    case -3:
                        Log.d(TAG,"YXEntryActivity YixinConstants.RESP_SEND_MESSAGE_TYPE ERR_SENT_FAILED 发送失败");
                        break;
                }

                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG,"onReq called: transaction=" + req.transaction);
        String message = "";
        Handler handler = null;
        // Only types 1 and 3 are handled; other request types leave message empty and do nothing.
        switch (req.getType()) {
            case 1:
                SendMessageToYX.Req messageReq = (SendMessageToYX.Req) req;
                message = "回调-SendMessageToYX.Req"+"title="+messageReq.message.title+"desc="+messageReq.message.description+"transcion="+messageReq.transaction;
                Log.d(TAG,message);
                break;
            case 3:
                ShowYXMessageFromYX.Req showReq = (ShowYXMessageFromYX.Req) req;
                message = "回调-ShowYXMessageFromYX.Req"+"extend="+showReq.extInfo+"transcion="+showReq.transaction;
                Log.d(TAG,message);
                handler = new Handler();
                // Relaunch the app's main activity and close this entry activity
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // CLEAR_TOP with NEW_TASK brings the launcher activity forward, dropping
                        // activities above it in its task, before this entry activity closes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
        }
    }

    private void getToken(String code) {
        // The listener's int parameter shadows the auth code, so inside the callback code is the
        // token request's result, with 0 taken as success.
        PlatformExecutor.getInstance().getYXApi().fetchToken(this, code, new YXGameRequestListener<Void>() {
            @Override
            public void callback(int code, Void aVoid) {
                if (code == 0) {
                    Log.d(TAG,"YXApi fetchToken Success!");
                    // On success the platform is given the login callback held by UserInterface,
                    // so the fetched token can reach the game.
                    PlatformExecutor.getInstance().getTokenCallback(UserInterface.getInstance().getLoginCallback());
                } else {
                    Log.d(TAG,"YXApi fetchToken fail!");
                    UserInterface.getListener().onCallBack(105, "登录失败");
                }
                // Finishing here on both outcomes closes the entry activity left open since
                // onResp.
                YXEntryActivity.this.finish();
            }

            public void onPreRequest() {

            }
        });
    }
}
