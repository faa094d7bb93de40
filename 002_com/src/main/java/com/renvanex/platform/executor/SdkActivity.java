/*
 * The platform's screen for SDK work started by UserExecutor, chosen by the "business" extra:
 * 0 signs in with the SDK and reports to UserExecutor.mListener (104 with the account as JSON, 105
 * on failure, 106 on cancel), keeping the signed-in id in UserExecutor's userId; 1 binds the guest
 * account, reported with ACTION_BING_AUTH_SUCCESS when the SDK's bind broadcast arrives (nothing
 * when the account is no guest or no session is open); 2 shares
 * the "content" text to the feed, with the picture file "imageUrl" when "type" is 2 (image), and
 * reports ACTION_RET_SHARE_TO_UI_SUCCESS or _FAIL. It finishes once the SDK has answered.
 */
package com.renvanex.platform.executor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.DebugLog;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKSocietyShareType;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkActivity extends Activity {

    private static final String TAG = "SdkActivity";
    private static final int ACTION_RET_LOGIN_FAIL = 105;
    private static final int ACTION_RET_LOGIN_CANCEL = 106;
    /** The share type of a picture share, as in the platform's other share calls. */
    private static final String SHARE_TYPE_IMAGE = "2";
    private static final String BIND_SUCCESS = ".com.talvetra.com.bind.SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int business = getIntent().getIntExtra("business", -1);
        DebugLog.log(TAG, "business " + business);
        if (business == 0) {
            MDKMomo.defaultMDKMomo().login(this, loginCallBack);
        } else if (business == 1) {
            bind();
        } else if (business == 2) {
            share(getIntent().getStringExtra("type"), getIntent().getStringExtra("content"),
                    getIntent().getStringExtra("imageUrl"));
        } else {
            finish();
        }
    }

    private void bind() {
        IntentFilter filter = new IntentFilter(getPackageName() + BIND_SUCCESS);
        filter.addAction(getPackageName() + ".com.talvetra.com.TOKEN");
        getApplicationContext().registerReceiver(new BindReceiver(), filter);
        MDKMomo.defaultMDKMomo().goBindAuth(this);
        finish();
    }

    private void share(String type, String content, String imageUrl) {
        MDKSocietyShareObject object;
        if (SHARE_TYPE_IMAGE.equals(type)) {
            MDKSocietyShareImageObject imageObject = new MDKSocietyShareImageObject();
            imageObject.bitmapImage = BitmapFactory.decodeFile(imageUrl);
            object = imageObject;
        } else {
            object = new MDKSocietyShareTextObject();
        }
        object.content = content;
        new MDKOperate().share(MDKSocietyShareType.MDKSocietyShareTypeMomoFeed, object, new HttpCallBack<Object>() {
            @Override
            public void doSucess(Object o, String... strings) {
                UserInterface.getListener().onCallBack(UserExecutor.ACTION_RET_SHARE_TO_UI_SUCCESS, null);
                finish();
            }

            @Override
            public void doFailure(Exception e, int i) {
                UserInterface.getListener().onCallBack(UserExecutor.ACTION_RET_SHARE_TO_UI_FAIL, e.getMessage());
                finish();
            }

            @Override
            public void doCancel() {
                UserInterface.getListener().onCallBack(UserExecutor.ACTION_RET_SHARE_TO_UI_FAIL, null);
                finish();
            }
        }, this);
    }

    private final HttpCallBack<MDKPersional> loginCallBack = new HttpCallBack<MDKPersional>() {
        @Override
        public void doSucess(MDKPersional mdkPersional, String... strings) {
            ((UserExecutor) UserInterface.getInstance()).userId = mdkPersional.getUserId();
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", mdkPersional.getUserId());
                json.put("name", mdkPersional.getName());
                json.put("photo", mdkPersional.getPhoto());
                json.put("token", strings.length > 0 ? strings[0] : null);
                json.put("platform", "momo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserExecutor.mListener.onCallBack(PlatformExecutor.ACTION_RET_LOGIN_SUCCESS, json.toString());
            finish();
        }

        @Override
        public void doFailure(Exception e, int i) {
            UserExecutor.mListener.onCallBack(ACTION_RET_LOGIN_FAIL, e.getMessage());
            finish();
        }

        @Override
        public void doCancel() {
            UserExecutor.mListener.onCallBack(ACTION_RET_LOGIN_CANCEL, null);
            finish();
        }
    };

    /**
     * Waits on the application context for the SDK's answer to one bind: the bind broadcast, or
     * the token broadcast the SDK sends when no session is open (then nothing is bound).
     */
    private static class BindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.getApplicationContext().unregisterReceiver(this);
            if (intent.getAction().endsWith(BIND_SUCCESS)) {
                UserInterface.getListener().onCallBack(UserExecutor.ACTION_BING_AUTH_SUCCESS, null);
            }
        }
    }
}
