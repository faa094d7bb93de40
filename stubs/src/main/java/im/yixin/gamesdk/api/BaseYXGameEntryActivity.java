/*
 * Stands in for the Yixin game SDK's entry activity: Yixin starts the app's subclass with a reply
 * to the app's request or with a request of its own in the intent, and this base turns it into the
 * objects and calls onResp or onReq (on create and on a new intent). The extras Yixin puts:
 * EXTRA_KIND "resp" or "req"; EXTRA_TYPE 1 send message, 2 sign-in (replies), 1 send message,
 * 3 show message (requests); EXTRA_TRANSACTION; for replies EXTRA_ERR_CODE, EXTRA_ERR_STR and, for
 * sign-in, EXTRA_AUTH_CODE; for requests EXTRA_MESSAGE_TITLE, EXTRA_MESSAGE_DESCRIPTION (send
 * message) or EXTRA_EXT_INFO (show message). Anything else is logged (tag BaseYXGameEntryActivity)
 * and the activity finishes.
 */
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.ShowYXMessageFromYX;
import im.yixin.sdk.api.YXMessage;

public abstract class BaseYXGameEntryActivity extends Activity {

    private static final String TAG = "BaseYXGameEntryActivity";
    public static final String EXTRA_KIND = "_yxapi_kind";
    public static final String EXTRA_TYPE = "_yxapi_type";
    public static final String EXTRA_TRANSACTION = "_yxapi_transaction";
    public static final String EXTRA_ERR_CODE = "_yxapi_errcode";
    public static final String EXTRA_ERR_STR = "_yxapi_errstr";
    public static final String EXTRA_AUTH_CODE = "_yxapi_auth_code";
    public static final String EXTRA_MESSAGE_TITLE = "_yxapi_message_title";
    public static final String EXTRA_MESSAGE_DESCRIPTION = "_yxapi_message_description";
    public static final String EXTRA_EXT_INFO = "_yxapi_ext_info";

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        Log.i(TAG, "received " + kind + " type " + type);
        if ("resp".equals(kind) && (type == 1 || type == 2)) {
            BaseResp resp;
            if (type == 2) {
                SendAuthToYX.Resp authResp = new SendAuthToYX.Resp();
                authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                resp = authResp;
            } else {
                resp = new SendMessageToYX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            onResp(resp);
        } else if ("req".equals(kind) && (type == 1 || type == 3)) {
            BaseReq req;
            if (type == 1) {
                SendMessageToYX.Req messageReq = new SendMessageToYX.Req();
                messageReq.message = new YXMessage();
                messageReq.message.title = intent.getStringExtra(EXTRA_MESSAGE_TITLE);
                messageReq.message.description = intent.getStringExtra(EXTRA_MESSAGE_DESCRIPTION);
                req = messageReq;
            } else {
                ShowYXMessageFromYX.Req showReq = new ShowYXMessageFromYX.Req();
                showReq.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
                req = showReq;
            }
            req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            onReq(req);
        } else {
            Log.w(TAG, "nothing to handle");
            finish();
        }
    }
}
