/*
 * Broadcast receiver the Yixin SDK uses to register this app, giving it the platform's game id as
 * the app id and doing nothing once Yixin starts.
 */
package com.pelrotia.game.ttmwy.yxapi;

import android.content.Context;

import com.renvanex.platform.executor.PlatformExecutor;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

//应用接收适配
public class AppRegister extends YXAPIBaseBroadcastReceiver {

	@Override
	protected void onAfterYixinStart(YXMessageProtocol protocol) {
	}

	@Override
	protected String getAppId(Context context) {
		//获得当前appId，作为向易信的注册id
		return PlatformExecutor.getInstance().getYXApi().getGameId();
	}

}
