/*
 * Links a feature manager to a Cocos2dx activity. init stores the activity, setMsgListener records
 * a Lua function id, and pushMessage sends a string to that function on the GL thread. The
 * lifecycle methods do nothing here, and subclasses may override them. clean, which finalize also
 * calls, drops the listener and the activity.
 */
package com.elvivo.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ManagerBase 
{

	public static String logTarget = "勇者纹章log==>";
	protected Cocos2dxActivity mContext = null;
	public void init(Cocos2dxActivity context)
	{
		mContext = context;
	}
	
	public Cocos2dxActivity getContext()
	{
		return mContext;
	}
	
	/**
	 * An id above 0 names a registered Lua function, and -1 means none; pushMessage does nothing
	 * while no listener is set.
	 */
	private int mListenerForMessage		      = -1;						//推送消息监听函数的编号ID

	/**
	 * 设置接口通讯监听函数的编号ID
	 * @return 返回执行结果
	 */
	public String setMsgListener_(int funcID)
	{
		Log.i(logTarget,"setMsgListener_================= funcId:"+ funcID);
		// The script calls this on the GL thread, so the listener it replaces is released here.
		if(mListenerForMessage > 0)
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mListenerForMessage);
		}
		mListenerForMessage = funcID ;
		return "1";
	}
	
	public String setMsgListener(int funcID)
	{
		return setMsgListener_(funcID);
	}
	
	public void pushMessage(final String strResult)
	{
		Log.i(logTarget,"pushMessage================= mListenerForMessage:"+ mListenerForMessage + "  strResult :"+strResult);
		if(mListenerForMessage > 0 )
		{
			// The Runnable reads mListenerForMessage when it runs, not when it is posted, so a
			// listener set in between gets the message. A listener released in between is not
			// called.
			mContext.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					
					Log.i(logTarget,"callLuaFunctionWithString================= mListenerForMessage:"+ mListenerForMessage + "  strResult :"+strResult);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mListenerForMessage, strResult);
				}
			});
		}
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
	
	}
	

	public void onStart() {
	
	}
	
	public void onRestart() {
		
	}
	
	public void onResume() {
	
	}
	
	public void onPause() {
	
	}
	
	public void onStop() {
		
	}
	
	public void onDestroy() {
	
	}
	

	@Override
	public void finalize() {
		try 
		{
			clean();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
/*
 * 清理
 * */
	
	public void clean()
	{
		// Releases the registered Lua function once, on the GL thread where Lua runs, since a
		// finalizer runs on its own thread. mListenerForMessage is -1 afterwards.
		final int funcID = mListenerForMessage;
		mListenerForMessage = -1;
		if(funcID > 0 && mContext != null)
		{
			mContext.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(funcID);
				}
			});
		}
		mContext = null;
	}
	
	
	public void onNewIntent(Intent intent) {
	
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}
	
	
	public void onBackPressed() {
	
	}
	
	
	public void onConfigurationChanged(Configuration newConfig) {
	
	}
	
}
