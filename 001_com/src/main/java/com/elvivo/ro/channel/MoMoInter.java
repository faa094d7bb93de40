/*
 * Exposes a mobile game SDK to script code as static methods that each forward to a lazily created
 * singleton; most return "1" at once, and the real outcome comes back later as a string passed to
 * pushMessage. Those strings are Lua chunks of the form return {code=N, ...}, where N is a
 * STATE_CODE constant and text fields are quoted by judgeStrValue. Work that shows a dialog or
 * starts an activity is posted to the UI thread. SDK results arrive in the callback field
 * listeners, which turn SDK enums into small integers. initSDK registers the app and installs the
 * logout and switch-account listeners, and the lifecycle overrides tell the SDK when the app
 * enters the foreground or background.
 */
package com.elvivo.ro.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.ScreenShotCallback;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;
import com.elvivo.core.ManagerBase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Each public static method is a thin entry point that calls the matching instance method ending
 * in an underscore on the singleton, so script callers never hold an instance.
 */
public class MoMoInter extends ManagerBase {

	
	/**
	 * The numeric values are what the script side receives as code=, so changing or reusing a
	 * number changes the meaning of messages it already handles; codes 1 to 31 are each used once.
	 */
	public static final int STATE_CODE_InitSuccess = 1;				// 初始化成功
	public static final int STATE_CODE_InitTFail = 2;				// 初始化失败
	
	public static final int STATE_CODE_LoginSuccess = 3;			// 登陆成功
	public static final int STATE_CODE_LoginFail = 4;				// 登陆失败
	public static final int STATE_CODE_LoginCancel = 5;				// 登陆取消
	
	public static final int STATE_CODE_LogoutSuccess = 6;			// 登出成功
	public static final int STATE_CODE_LogoutFail = 7;				// 登出失败
	public static final int STATE_CODE_LogoutCancel=8;				// 登出取消
	
	public static final int STATE_CODE_PaySuccecc = 9;				// 支付成功
	public static final int STATE_CODE_PayFail = 10;				// 支付失败
	public static final int STATE_CODE_PayCancel = 11;				// 支付取消
	public static final int STATE_CODE_Paying = 12;					// 支付正在进行中
	
	public static final int STATE_CODE_ExitSuccess = 13;			// 退出游戏
	public static final int STATE_CODE_ExitCancel = 14;				// 取消退出		
	
	public static final int STATE_CODE_GetFriendsListSuccess = 15;	// 获取好友列表成功
	public static final int STATE_CODE_GetFriendsListFail = 16;		// 获取好友列表失败
	public static final int STATE_CODE_GetFriendsListCancel = 17;	// 取消获取好友列表
	
	public static final int STATE_CODE_GetUserListSuccess = 18;		// 获取用户列表成功
	public static final int STATE_CODE_GetUserListFail = 19;		// 获取用户列表失败
	public static final int STATE_CODE_GetUserListCancel = 20;		// 取消获取用户列表
	
	public static final int STATE_CODE_ApplyBeFriendSuccess = 21;	// 添加好友成功
	public static final int STATE_CODE_ApplyBeFriendFail = 22;		// 添加好友失败
	public static final int STATE_CODE_ApplyBeFriendCancel = 23;	// 取消添加好友
	
	public static final int STATE_CODE_TokenInvild = 24;	 		// token失效
	
	public static final int STATE_CODE_BindSuccess = 25;	 		// 绑定成功
	
	public static final int STATE_CODE_SwitchAccountSuccess = 26; 	// 切换账号成功
	public static final int STATE_CODE_SwitchAccountFail = 27;		// 切换账号失败
	public static final int STATE_CODE_SwitchAccountCancel = 28;	// 取消切换账号
	
	public static final int STATE_CODE_GetPersionInfoSuccess = 29;	// 获取个人信息成功
	public static final int STATE_CODE_GetPersionInfoFail = 30;		// 获取个人信息失败
	public static final int STATE_CODE_GetPersionInfoCancel = 31;	// 取消获取个人信息
	
	/**
	 * Created on the first getInstance call and reused afterwards; the activity the instance works
	 * against comes from ManagerBase through getContext().
	 */
	public static MoMoInter s_instance;
	
	public static MoMoInter getInstance() {
		if (s_instance == null) {
			s_instance = new MoMoInter();
		}
		return s_instance;
	}
	
    public static volatile boolean isExitting = false; 
    
    @Override
    public void init(Cocos2dxActivity context) {
    	super.init(context);
    }
    
    @Override
    public void pushMessage(final String strResult) {
    	super.pushMessage(strResult);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() { 
    	super.onStart();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }

    /**
     * Base handling runs first, then the SDK is told the app is in the foreground; onPause mirrors
     * this with the background notice.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	appBecomeActive_();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	appBecomeBackgroud_();
    }

    @Override
    public void onStop() { 
    	super.onStop();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 

		// Passes the configuration change on to the SDK's message manager after the base class has
		// handled it.
		MsgManager.getDefaultMsgManager(getContext()).onConfigrationChange();
	}   
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }	
	
    //set message listener
	public static String setMessageListener(int funcId) {
		// The function id is handed unchanged to the base class's setMsgListener_, and its return
		// value is passed back to the script.
		return getInstance().setMsgListener_(funcId);
	}
	
	// 应用回到前台
	public String appBecomeActive_(){
		// Like most SDK wrappers here, this returns the constant "1" rather than any status from
		// the SDK call.
		MDKMomo.defaultMDKMomo().appBecomeActive();
		
		return "1";
	}
	
	public static String appBecomeActive () {
		return getInstance().appBecomeActive_();
	}
	
	
	// 应用进入后台
	public String appBecomeBackgroud_(){
		MDKMomo.defaultMDKMomo().appBecomeBackgroud(getContext());
		
		return "1";
	}
	
	public static String appBecomeBackgroud () {
		return getInstance().appBecomeBackgroud_();
	}
	
	
	// 通知资源加载完成
	public String resourceLoaded_(){
		MDKMomo.defaultMDKMomo().resourceLoaded();
		
		return "1";
	}
	
	public static String resourceLoaded () {
		return getInstance().resourceLoaded_();
	}

	
	// 设置截图回调
	public String setScreenCallback_(){
		MDKMomo.defaultMDKMomo().setScreenCallback(new ScreenShotCallback() {
			
			@Override
			public String screenShotImagePath() {
				return null;

			}
		});
		return "1";
	}
	
	public static String setScreenCallback () {
		return getInstance().setScreenCallback_();
	}	
	

	
	//指定主activity
	public String setGameMainActivity_(){
		MDKMomo.defaultMDKMomo().setGameMainActivity(getContext());
		
		return "1";
	}
	
	//指定主activity
	public static String setGameMainActivity () {
		return getInstance().setGameMainActivity_();
	}
	
	
	//设置切换账号回调
	public String setSwitchAccountListener_(){
		
		MDKMomo.defaultMDKMomo().setSwitchAccountListener(mSwitchAccountListener);
		
		return "1";
	}
	
	//设置切换账号回调
	public static String setSwitchAccountListener () {
		return getInstance().setSwitchAccountListener_();
	}
	
	//定义登出事件回调
	public String setLogoutListener_(){
		
		MDKMomo.defaultMDKMomo().setLogoutListener(mLogoutListener);
		
		return "1";
	}
	
	//注销登陆事件
	public static String setLogoutListener () {
		return getInstance().setLogoutListener_();
	}
	
	
	// 初始化SDK
	public String initSDK_(String appkey ,String rdUrl ,String scheme) {
		
		Log.i(" MoMoInter:initSDK_ ","appkey:" + appkey +
		                               " rdUrl:" + rdUrl +
		                               " scheme:" + scheme);
		// Registration comes first; the main activity and the two listeners are set only after the
		// SDK knows the app info.
		MDKMomo.defaultMDKMomo().registerWithAppinfo(appkey, rdUrl, scheme, getContext());
		
		setGameMainActivity_();
		
		// 注册注销事件
		setLogoutListener_();
		
		setSwitchAccountListener_();
		
		// InitSuccess is pushed as soon as the calls above return, because registerWithAppinfo
		// gives no result to check here.
		pushMessage (String.format("return {code=%d}",
				STATE_CODE_InitSuccess));
		return "1";
	}
	
	// 初始化SDK
	public static String initSDK(String appkey ,String rdUrl ,String scheme) {
		return getInstance().initSDK_(appkey , rdUrl , scheme);
	}
	
	// 登录
	public String login_(){
		Log.i(" MoMoInter:login_ "," ***************");
		// The result arrives later in mLoginListener, which pushes LoginSuccess, LoginFail or
		// LoginCancel.
		MDKMomo.defaultMDKMomo().login(getContext(),mLoginListener);
		
		return "1";
	}
	
	// 登录
	public static String Login() {
		return getInstance().login_();
	}
	
	//登出
	public String logout_(){
		// Nothing is pushed from here; the logout result reaches the script through
		// mLogoutListener, and only if setLogoutListener_ has run, which initSDK_ does.
		MDKMomo.defaultMDKMomo().logout(getContext());
		return "1";
	}	
	
	//登出
	public static String Logout(){
		return getInstance().logout_();
	}
	
	//支付
	public String pay_(String goodId , String tradNo){
		
		Log.i("MoMoInter:pay_", "goodId:" + goodId +
				                " tradNo:" + tradNo);
		
		try {
			// Success, cancel and failure after the payment starts are reported by mPayListener;
			// only an exception thrown by gotoPay itself lands in the catch below.
			MDKTrade.getInstance().gotoPay(goodId, tradNo, MDKTradeType.COMMTRADE, mPayListener, getContext());
		} catch (MDKException e) {

			e.printStackTrace();
			
			// A synchronous failure still reaches the script as PayFail, so it receives one result
			// for each pay request that fails at this point.
			pushMessage (String.format("return {code=%d ,actionMsg='%s'}",
					STATE_CODE_PayFail ,"内部错误"));
		}
		
		return "1";
	}
	
	//支付
	public static String Pay(String goodId , String tradNo){
		return getInstance().pay_(goodId,tradNo);
	}
	

	//提交用户数据 
	public String setGameData_(String playerInfoJson){
		// The JSON string goes to the SDK as is, and no result message is pushed for it.
		MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(playerInfoJson);
		return "1";
	}
	
	public static String setGameData(String playerInfoJson){
		return getInstance().setGameData_(playerInfoJson);
	}
	
	
	// 退出游戏事件
	public String reqExitGame_(){
	
		// The dialog is built inside runOnUiThread because Android dialogs must be created on the
		// UI thread; reqExitGame_ returns "1" before the user answers.
		getContext().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage("您确定退出游戏吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// ExitSuccess is pushed before finish() and System.exit(0), because
						// nothing after System.exit runs in this process.
						pushMessage (String.format("return {code=%d}",
								STATE_CODE_ExitSuccess));
					
						getContext().finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancelling only pushes ExitCancel; the dialog closes and the game keeps
						// running.
						pushMessage (String.format("return {code=%d}",
								STATE_CODE_ExitCancel));
					}
				});
				builder.show();
			}
		});
		return "1";
	}
	
	//退出游戏事件
	public static String reqExitGame() {
		return getInstance().reqExitGame_();
	}
	
	
	//退出游戏事件
	public String exitGame_(){
		
	
		// Unlike reqExitGame_, this asks for no confirmation and pushes no message before the
		// process ends.
		getContext().runOnUiThread(new Runnable() {
			public void run() {
				getContext().finish();
				System.exit(0);
			}
		});
		return "1";
	}
	
	//退出游戏事件
	public static String exitGame() {
		return getInstance().exitGame_();
	}
	
	public String getChannelLabel_() {

		// Fixed label the script can read to tell which channel build it runs in.
		return "momo";
	}
	
	//获取渠道标识
	public static String getChannelLabel() {
		
		return getInstance().getChannelLabel_() ;
	}
	
	//打开游戏中心
	public String openGameCenter_(){

		// The SDK builds the intent and it is started from the UI thread; no result message is
		// pushed.
		getContext().runOnUiThread(new Runnable() {
	    public void run() {
			Intent it = new MDKLaunch().getPersionalCenterActivityIntet(getContext());
			getContext().startActivity(it);
	    	}
		});
		return "1";

	}
	
	public static String openGameCenter() {
		return getInstance().openGameCenter_();
	}
	
	//打开客服
	public String openGameKeFu_(){


		getContext().runOnUiThread(new Runnable() {
	    public void run() {
				Intent it = new MDKOperate().getFeedbackActivityIntent(getContext());
				getContext().startActivity(it);
	    	}
		});

		return "1";
	}
	
	public static String openGameKeFu() {
		return getInstance().openGameKeFu_();
	}
	
	
	public String gotoBindAccount_() {
		
		// Only starts the SDK's bind flow; no message is pushed from here.
		getContext().runOnUiThread(new Runnable() {
			public void run() {
				MDKMomo.defaultMDKMomo().goBindAuth(getContext());

			}
	    });

		return "1";
	}
	
	public static String gotoBindAccount() {
		return getInstance().gotoBindAccount_();
	}
	
	public String gotoMoMoBa_() {

		getContext().runOnUiThread(new Runnable() {
	    	
			public void run() {
				try 
				{
					 Intent it = new MDKLaunch().getMomobaActivityIntent(getContext());
					 getContext().startActivity(it);
					 
				} catch (MDKException e)
				{
					// The exception is only printed, so the script gets no message when the intent
					// cannot be built.
					e.printStackTrace();

				}
	    	}
		});

		return "1";
	}
	
	public static String gotoMoMoBa() {
		return getInstance().gotoMoMoBa_();
	}
	
	public String openGroupProfile_(final String userid) {
		
		
		getContext().runOnUiThread(new Runnable() {
			
			public void run() {
				try 
				{
					// userid is final so the Runnable can capture it; a failure to build the
					// intent is only printed, as in gotoMoMoBa_.
					Intent it = new MDKLaunch().getGroupProfileActivityIntent(userid, getContext());
					getContext().startActivity(it);
					
				} catch (MDKException e)
				{
					e.printStackTrace();
				} 
			}
		});
		return "1";
	}
	
	public static String openGroupProfile(String userid) {		
		return getInstance().openGroupProfile_(userid);
	}
	
	/* 获取个人信息
     * 
     * 	lua:
     * 		{
		 	* code=29,
		 	* token='',
			 * uid='' , 
			 * name=' ', 
			 * imgUrl=' ', 
			 * userType= 1 , 
			 * sex=1 ,
			 * vip=0
			 * }
     */
	public String getPersonalInfo_() {
		
		try {
			new MDKInfo().getPersonalInfo(getContext(), new HttpCallBack<MDKPersional>() {
				

				@Override
				public void doSucess(MDKPersional mdkPersional, String... params) {

					// The token is read from params[0], so a call with no extra parameters or a
					// null profile counts as a failure rather than a success with missing data.
					int paramsLen = 0;
			
					if ( params != null )
					{
						paramsLen = params.length;
					}
					
					if ( paramsLen <= 0 || null == mdkPersional )
					{
						pushMessage (String.format("return {code=%d ,actionMsg ='登录参数不正确'}",
								STATE_CODE_GetPersionInfoFail));
						return;
					}
					  
					String uid = mdkPersional.getUserId();
					String token = params[0] ; 					
					String name = mdkPersional.getName();
					String imgUrl = mdkPersional.getPhoto();

					// Values pushed: Guest 1, Qq 2, Momo 3, Weibo 4, Weixin 5, MDKUNormal 6, and 0
					// for any other type.
					int userType = 0;
					if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeGuest) {
						userType = 1;
					} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeQq) {
						userType = 2;
					} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeMomo) {
						userType = 3;
					} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeWeibo) {
						userType = 4;
					} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeWeixin) {
						userType = 5;
					} else if(mdkPersional.getUserType()== MDKUserType.MDKUNormal){
						userType = 6;
					}				
				
					// 获取vip等级
					int vipLv = 0; 

					if ( mdkPersional.getMomoVipLevel() == MDKVipType.AnnualSVIP )
					{
						vipLv = 4;
					}
					else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Flagship )
					{
						vipLv = 3;
					}
					else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Annual )
					{
						vipLv = 2 ;
					}
					else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Normal )
					{
						vipLv = 1;
					}
					else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Non )
					{
						vipLv = 0;
					}
					
					// 获取性别
					int sexValue = 0;
					
					if ( mdkPersional.getSexType() == MDKSexType.Female )
					{
						sexValue = 2;
					}
					else if ( mdkPersional.getSexType() == MDKSexType.Male )
					{
						sexValue = 1;
					}
					else
					{
						sexValue = 0;
					}
					
					// Strings go through judgeStrValue so each becomes a quoted Lua literal; for
					// example a male Qq user at Annual level yields userType=2, sex=1, vip=2.
					pushMessage (String.format("return {code=%d ,token=%s,uid=%s, name=%s ," +
	                         "imgUrl=%s,userType=%d ,sex=%d ,vip=%d}",
							STATE_CODE_GetPersionInfoSuccess ,judgeStrValue(token), judgeStrValue(uid),
							judgeStrValue(name),judgeStrValue(imgUrl),userType,sexValue,vipLv));
				}

				
				@Override
				public void doFailure(Exception e, int errorCode) {
					
					pushMessage (String.format("return {code=%d ,actionMsg ='%s'}",
							STATE_CODE_GetPersionInfoFail,e.getMessage()));
					
				}

				@Override
				public void doCancel() {
					
					pushMessage (String.format("return {code=%d}",
							STATE_CODE_GetPersionInfoCancel));	
				}
				
			});
		} catch (MDKException e) {
			
			e.printStackTrace();
			
			// An exception thrown when the request is issued is reported with the same code as an
			// asynchronous failure, so the script handles both paths alike.
			pushMessage (String.format("return {code=%d ,actionMsg ='%s'}",
					STATE_CODE_GetPersionInfoFail,e.getMessage()));
		}
	
		
		return "1";
	}
	
	public static String getPersonalInfo() {
		return getInstance().getPersonalInfo_();
	}
	
	/* 获取用户列表
     * 
     * 	lua:	{ [userId]={ name, imgUrl, vip, sex, userType} }; 
     */
	public String getUserList_(final String target , String ids) {
		
		// ids is split on commas, each part is trimmed and empty parts are dropped; for example
		// "a, b,,c" gives a, b and c, and a null ids gives an empty list.
		List<String> listIds = new ArrayList<String>();
		// ids: the script's comma-separated user ids
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) listIds.add(id.trim());
			}
		}
		
		/*把ID列表转成数组*/
		String[] userIds = new String[listIds.size()];

		// The ids are copied into an array because the SDK call takes them as trailing arguments
		// after the callback.
		for (int i = 0; i < listIds.size(); i++) {
		   userIds[i] = listIds.get(i);
		}
                
		try 
		{
			new MDKInfo().getUserList(getContext(), new HttpCallBack<List<MDKUser>>() {
	
				@Override
				public void doSucess(List<MDKUser> mdkUsers, String... params) {
					//解析用户信息
										
					String userList = "{}";

					// A null or empty result becomes the empty table {}, so the script always gets
					// a table and paseUserList is never given an empty list.
					if ( null != mdkUsers && mdkUsers.size() > 0 )
					{
						userList = paseUserList (mdkUsers);
					}
					
					// target is sent back unchanged so the script can tell which request this
					// reply answers.
					pushMessage (String.format("return {code=%d, target ='%s', userList=%s}",
							STATE_CODE_GetUserListSuccess,target,userList));	
				}
	
				@Override
				public void doFailure(Exception e, int errorCode) {
			
					pushMessage (String.format("return {code=%d,actionMsg='%s'}",
							STATE_CODE_GetUserListFail,e.getMessage()));
				}
	
				@Override
				public void doCancel() {
			
					pushMessage (String.format("return {code=%d}",
							STATE_CODE_GetUserListCancel));
				}			
				
				
			}, userIds);
		} catch (MDKException e) {
			
			e.printStackTrace();
			
			pushMessage (String.format("return {code=%d,actionMsg='%s'}",
					STATE_CODE_GetUserListFail,e.getMessage()));
		}
	
		return "1";
	}
	
	public static String getUserList(final String target , String ids) {
		return getInstance().getUserList_(target , ids);
	}
	
	
	
    //获取好友列表
	public String getFriendsList_(int iType) {
		
	    //iType: 1 表示未授权好友列表 2表示已授权好友列表 其他表示所有好友列表

		MDKAuthType authType =  MDKAuthType.All;
		
		if ( iType == 2 )
		{
			authType = MDKAuthType.Authorized;
		}
		else if ( iType == 1)
		{
			authType = MDKAuthType.Unauthorized;
		}
		
		try 
		{
			// The result has the same userList layout as getUserList_ but no target field.
			new MDKInfo().getFriendList(getContext(), new HttpCallBack<List<MDKUser>>() {

				@Override
				public void doSucess(List<MDKUser> mdkUsers, String... params) {
					
					String userList = "{}";

					if ( null != mdkUsers && mdkUsers.size() > 0 )
					{
						userList = paseUserList (mdkUsers);
					}
					
					pushMessage (String.format("return {code=%d,userList=%s}",STATE_CODE_GetFriendsListSuccess,userList));
				}

				@Override
				public void doFailure(Exception e, int errorCode) {
					pushMessage (String.format("return {code=%d,actionMsg='%s'}",STATE_CODE_GetFriendsListFail,e.getMessage()));
				}
				@Override
				public void doCancel() {
					pushMessage (String.format("return {code=%d}",STATE_CODE_GetFriendsListCancel));
				}
			}, authType);
		} catch (MDKException e) {
			e.printStackTrace();
			pushMessage (String.format("return {code=%d,actionMsg='%s'}",STATE_CODE_GetFriendsListFail,e.getMessage()));
		}
		
		return "1";
	}
	
	public static String getFriendsList(int iType) {
		return getInstance().getFriendsList_(iType);
	}
	
	
	//申请好友接口
	public String applyBeFriends_(final String userId){

		// The SDK call is made from the UI thread. A synchronous MDKException is sent as
		// ApplyBeFriendFail.
		getContext().runOnUiThread(new Runnable() {
    	
	    	
			public void run() {
			
		    	try{
					// The response object passed to doSucess is not read; success pushes only the
					// code.
					new MDKOperate().applyBeFriends(getContext(), new HttpCallBack<Object>() {
		    			
		    			@Override
		    			public void doSucess(Object t, String... params) {
		    				
		    				pushMessage (String.format("return {code=%d }",STATE_CODE_ApplyBeFriendSuccess));
		    			}
		    			
		    			@Override
		    			public void doFailure(Exception e, int errorCode) {
		    				
		    				pushMessage ( String.format("return {code=%d ,actionMsg='%s' }", STATE_CODE_ApplyBeFriendFail , e.getMessage()));
		    			}
		    			
		    			@Override
		    			public void doCancel() {
		    				
		    				pushMessage (String.format("return {code=%d }",STATE_CODE_ApplyBeFriendCancel));
		    			}
		    		}, userId);
		    	} catch (MDKException e) {
		    		e.printStackTrace();
		    		pushMessage ( String.format("return {code=%d ,actionMsg='%s' }", STATE_CODE_ApplyBeFriendFail , e.getMessage()));
		    	}
	    	}
		});
		
		return "1";
	}
	
	public static String applyBeFriends(String userId) {
		return getInstance().applyBeFriends_(userId);
	}
	
	//;-----------------------
    // 将用户列表转化成可读的字符串
    //;-----------------------
    public static String paseUserList ( List<MDKUser> userList )
    {
    	String result = null;
    	
    	if ( null != userList )
    	{
    		StringBuilder userSb = new StringBuilder();
    		
    		for ( int i = 0 ; i < userList.size() ; i++ )
    		{
    			String userStr = "";
    			
    			MDKUser user = userList.get(i);
    			if ( null != user )
    			{
    				userStr = getUserUnionStr( user );
    				
    				if ( null != userStr )
    				{
    					userSb.append(userStr);
    				}
    			}
    		}
    		
    		// Each entry already ends in "," and Lua accepts a trailing comma in a table
    		// constructor; one user gives { ['42']={ name='Ann', imgUrl='', vip=0, sex=1,
    		// userType=3,  }, }.
    		result = String.format("{ %s }",userSb.toString());
    	}

    	return result;
    }
    
    //;-----------------------
    // 转换MDKUser成字符串
    //;-----------------------
    public static String getUserUnionStr ( MDKUser user )
    {
    	// Returns "" for a null user or a null id, never null, so paseUserList can append the
    	// result directly.
    	String result = "";
    	
    	if ( null != user )
    	{
    		StringBuilder userSb = new StringBuilder();
    		
    		String uid = user.getUserId();
    		
    		if ( uid == null )
    		{
    			return result;
    		}
    		else
    		{
    			// The quoted uid becomes the table key, so two users with the same id leave only
    			// the later entry once the script loads the table.
    			userSb.append(String.format("[%s]={ ",judgeStrValue(uid)));
    		}
    		
			String valueStr = judgeStrValue(user.getName());
			userSb.append(String.format("name=%s, ",valueStr));
		
			valueStr = judgeStrValue(user.getPhoto());
			userSb.append(String.format("imgUrl=%s, ",valueStr));
    		
			// The VIP, sex and user type numbers match the ones getPersonalInfo_ and
			// mLoginListener push, so one script-side decoder works for every message.
			int vipValue = 0;
			
			if ( user.getMomoVipLevel() == MDKVipType.AnnualSVIP )
    		{
				vipValue = 4;
    		}
			else if ( user.getMomoVipLevel() == MDKVipType.Flagship )
    		{
				vipValue = 3;
    		}
    		else if ( user.getMomoVipLevel() == MDKVipType.Annual )
    		{
    			vipValue = 2;
    		}
    		else if ( user.getMomoVipLevel() == MDKVipType.Normal )
    		{
    			vipValue = 1;
    		}
			else if ( user.getMomoVipLevel() == MDKVipType.Non )
			{
				vipValue = 0;
			}
    		
			
			userSb.append(String.format("vip=%d, ",vipValue));
    		
    		//================性别 ===============
			if ( user.getSexType() == MDKSexType.Female )
    		{
				userSb.append(String.format("sex=%d, ",2));
    		}
    		else if ( user.getSexType() == MDKSexType.Male )
    		{
    			userSb.append(String.format("sex=%d, ",1));
    		}
    		else
    		{
    			userSb.append(String.format("sex=%d, ",0));
    		}
    		
    		//================
			
			int userType = 0;
			
			if ( user.getUserType() == MDKUserType.MDKUserTypeGuest )
    		{
    			userType = 1;
    		}
    		else if ( user.getUserType() == MDKUserType.MDKUserTypeQq )
    		{
    			userType = 2;
    		}
    		else if ( user.getUserType() == MDKUserType.MDKUserTypeMomo )
    		{
    			userType = 3;
    		}
    		else if ( user.getUserType() == MDKUserType.MDKUserTypeWeibo )
    		{
    			userType = 4;
    		}
    		else if ( user.getUserType() == MDKUserType.MDKUserTypeWeixin )
    		{
    			userType = 5;
    		}
    		else if( user.getUserType()== MDKUserType.MDKUNormal )
    		{
    			userType = 6;
    		}
    		
    		userSb.append(String.format("userType=%d, ",userType));
    		
    		//============= end ==============
    		
    		userSb.append(" },");
    		
    		result = userSb.toString();
    		
    		// Applied after quoting so that newline and carriage return characters in names or
    		// URLs cannot break a single-quoted Lua string across lines.
    		result = specialCharFilter(result);
    	}   	
    	
    	return result;
    }

    
    // 转义反斜杠和单引号并用单引号包裹字符串
    public static String judgeStrValue(String value)
    {
    	// A null value becomes the empty literal '' rather than failing or printing null.
    	if ( null == value )
    	{
    		value = "";
    	}

    	// Backslashes must be doubled before quotes are escaped; in the other order the backslash
    	// added before a quote would itself be doubled. For example, It's becomes 'It\'s' and a\b
    	// becomes 'a\\b'.
    	value = value.replace("\\", "\\\\");
    	value = value.replace("'", "\\'");
    	
    	return String.format("'%s'", value);
    }
    
    /**
     * 
     * 过滤掉特殊字符
     */
    public static String specialCharFilter(String text)
    {
		// A null text becomes "" so that callers never see null.
		if(text == null)
		{
			return "";
		}
		
		// The two-character pair newline-tab is replaced first, so it turns into one space rather
		// than a space followed by a tab; a lone tab is kept.
		text = text.replace("\n\t", " ");
		text = text.replace("\n", " ");
		text = text.replace("\r", " ");
		
		return text;
    }
	
	/*
	 * 处理登录结果
	 */
	HttpCallBack<MDKPersional> mLoginListener= new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(MDKPersional mdkPersional, String... params) {
			
			Log.i(" mLoginListener ","doSucess ====>>");
			
			int paramsLen = 0;
			
			if ( params != null )
			{
				paramsLen = params.length;
			}
			
			// As in getPersonalInfo_, the token must be params[0], so a missing parameter or null
			// profile is reported as LoginFail instead of a partial login.
			if ( paramsLen <= 0 || null == mdkPersional )
			{
				pushMessage (String.format("return {code=%d ,actionMsg ='登录参数不正确'}",STATE_CODE_LoginFail));
				return;
			}
			
			String uid = mdkPersional.getUserId();
			String token = params[0] ; 					
			String name = mdkPersional.getName();
			String imgUrl = mdkPersional.getPhoto();

			int userType = 0;
			if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeGuest) {
				userType = 1;
			} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeQq) {
				userType = 2;
			} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeMomo) {
				userType = 3;
			} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeWeibo) {
				userType = 4;
			} else if (mdkPersional.getUserType() == MDKUserType.MDKUserTypeWeixin) {
				userType = 5;
			} else if(mdkPersional.getUserType()== MDKUserType.MDKUNormal){
				userType = 6;
			}				
			
			// 获取vip等级
			int vipLv = 0; 

			if ( mdkPersional.getMomoVipLevel() == MDKVipType.AnnualSVIP )
			{
				vipLv = 4;
			}
			else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Flagship )
			{
				vipLv = 3;
			}
			else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Annual )
			{
				vipLv = 2 ;
			}
			else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Normal )
			{
				vipLv = 1;
			}
			else if ( mdkPersional.getMomoVipLevel() == MDKVipType.Non )
			{
				vipLv = 0;
			}
			
			// 获取性别
			int sexValue = 0;
			
			if ( mdkPersional.getSexType() == MDKSexType.Female )
			{
				sexValue = 2;
			}
			else if ( mdkPersional.getSexType() == MDKSexType.Male )
			{
				sexValue = 1;
			}
			else
			{
				sexValue = 0;
			}
			
		// Same field set and number mappings as getPersonalInfo_, only with the LoginSuccess code.
		pushMessage (String.format("return {code=%d ,token=%s,uid=%s, name=%s ,imgUrl=%s,userType=%d ,sex=%d ,vip=%d}",STATE_CODE_LoginSuccess ,judgeStrValue(token), judgeStrValue(uid),judgeStrValue(name),judgeStrValue(imgUrl),userType,sexValue,vipLv));				
		}

		 @Override
		public void doFailure(Exception e, int errorCode) {
			 
			 Log.i(" mLoginListener ","doFailure ====>>");

	    	  pushMessage (String.format("return {code=%d ,actionMsg='%s'}",STATE_CODE_LoginFail,e.getMessage()));
		}
		
		 @Override
		public void doCancel() {
	    	 Log.i(" mLoginListener ","doCancel ====>>");
			pushMessage (String.format("return {code=%d}",STATE_CODE_LoginCancel));	
			 
		}
	};
	
	/*
	 * 处理切换账号进度
	 */
	HttpCallBack<MDKPersional> mSwitchAccountListener= new HttpCallBack<MDKPersional>() {

		@Override
		public void doSucess(MDKPersional mdkPersional, String... params) {
			
			Log.i(" mLoginListener ","doSucess ====>>");
			
			int paramsLen = 0;
			
			if ( params != null )
			{
				paramsLen = params.length;
			}
			
			if ( paramsLen <= 0 || null == mdkPersional )
			{
				pushMessage (String.format("return {code=%d ,actionMsg ='登录参数不正确'}",STATE_CODE_SwitchAccountFail));
				return;
			}
			
			String uid = mdkPersional.getUserId();
			
			String token = params[0] ; 					
		
			// Only the new token and uid are pushed; the script has to call getPersonalInfo for
			// name, picture and levels.
			pushMessage (String.format("return {code=%d ,token=%s,uid=%s}",
					STATE_CODE_SwitchAccountSuccess ,judgeStrValue(token), judgeStrValue(uid)));
				
		}

		 @Override
		public void doFailure(Exception e, int errorCode) {
			 
	    	  pushMessage (String.format("return {code=%d ,actionMsg='%s'}",STATE_CODE_SwitchAccountFail,e.getMessage()));
		}
		
		 @Override
		public void doCancel() {
			 
			pushMessage (String.format("return {code=%d }",STATE_CODE_SwitchAccountCancel));	
			 
		}
	};
	
	/*
	 * 处理登出结果
	 */
	HttpCallBack<MDKPersional> mLogoutListener = new HttpCallBack<MDKPersional>() {
		
		@Override
		public void doSucess(MDKPersional mdkPersional, String... strings) {

			pushMessage (String.format("return {code=%d }",STATE_CODE_LogoutSuccess));	
			
		}

		@Override
		public void doFailure(Exception e, int errorCode) {

			pushMessage(String.format("return {code=%d ,actionMsg='%s'}",STATE_CODE_LogoutFail,e.getMessage()));
		}

		@Override
		public void doCancel() {
			
			pushMessage (String.format("return {code=%d }",STATE_CODE_LogoutCancel));			
		}
	};

	
	/*
	 * 处理支付过程
	 */
	TradeIntentCallBack mPayListener = new TradeIntentCallBack()  {
		@Override
		public void doSuccess(int state, Intent intent, Context context) {
			// 2 表示支付仍在进行中
			if (2 == state) 
			{
				pushMessage(String.format("return {code=%d,actionMsg='%s'}",
						STATE_CODE_Paying ,"支付正在进行"));
				
			} 
			else {
				// Any state other than 2 is taken as a completed payment and pushed as PaySuccecc.
				pushMessage(String.format("return {code=%d}",
						STATE_CODE_PaySuccecc));
				}
		}

		@Override
		public void doCancel(Context context) {
			
			pushMessage(String.format("return {code=%d ,actionMsg='%s' }",
					STATE_CODE_PayCancel ,"支付被取消"));
		}

		@Override
		public void doFail(int state, String msg, Context context) {

			String actionMsg = "支付失败";
			
			// A null or empty SDK message falls back to the default text so actionMsg is never
			// blank.
			if ( msg != null && !"".equals(msg))
			{
				actionMsg = msg;
			}
			
			pushMessage(String.format("return {code=%d ,actionMsg='%s'}",
					STATE_CODE_PayFail ,actionMsg));
		}
	};
	
}
