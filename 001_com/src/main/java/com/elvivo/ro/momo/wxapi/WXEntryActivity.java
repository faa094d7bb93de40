/*
 * Handles WeChat SDK callbacks. onCreate and onNewIntent pass the launching intent to an IWXAPI
 * built with the id from MDKMomo, which then calls onResp. Auth results go into MDKMomo's result
 * field, share results are rebroadcast, and the activity then finishes.
 */
package com.elvivo.ro.momo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.talvetra.gamesdk.api.MDKMomo;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        api = WXAPIFactory.createWXAPI(this, MDKMomo.defaultMDKMomo().getWechat());
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in line with the newest callback; api was set in onCreate,
        // so it is non-null here.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("TAG",""+resp.errCode);
        switch (resp.getType()) {
        case ConstantsAPI.COMMAND_SENDAUTH:
            // If an auth-type response is not a SendAuth.Resp, nothing is stored and the activity
            // stays open.
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                // The stored string is errCode and the auth code joined by two spaces, e.g.
                // errCode 0 and code "abc" give "0  abc".
                String result=resp.errCode+"  "+sendResp.code;
                Log.i("TAG", "result=" + result);
                MDKMomo.defaultMDKMomo().result=result;
                finish();
            }
            break;
        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            {
            Log.i("TAG", resp.errCode + " 分享到微信");
            Intent intent=new Intent();
            // Share results leave as a broadcast carrying errCode in the "code" extra rather than
            // through the MDKMomo field.
            intent.setAction("android.intent.action.WXSHARE_RESULT");
            intent.putExtra("code",resp.errCode);
            this.sendBroadcast(intent);
            finish();
            }
            break;
        default:
            // Any other response type stores errCode with the literal "null" in place of a code.
            String result=resp.errCode+"  null";
            Log.i("TAG", "result=" + result);
            MDKMomo.defaultMDKMomo().result=result;
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TAG", "WXEntryActivity onResume");
    }

}
