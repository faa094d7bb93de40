/*
 * Keeps a list of local notifications, saves it as JSON on external storage or in the app files
 * dir, and shows each entry when it falls due while the app is not in the foreground. Every start
 * or bind hands its intent to pushDataFlush. That method rebuilds the list from the "size" and
 * numbered "dataN" extras, or reloads the saved file when the intent is null, and then restarts
 * the polling TaskThread. The thread checks the list about once a second under the service's
 * monitor. After a due entry it moves a daily or weekly entry forward, or removes a one-shot
 * entry, and saves the list again.
 */
package com.elvivo.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 实现本地推送功能
 * 功能：支持无重复推送和循环推送，循环推送为每天或者每周一次
 * */
public class LocalPushService extends Service
{
	
	public static String mAppname = "勇者纹章";
	
	/**
	 * Relative to getSDCardPath(); storeList and readLocalList join the two with one slash.
	 */
	public  static String cacheFilePath			 		= "YZWZ/pushMsg.dat";			//注册列表路径
	
	/**
	 * sendRestartBC sends this action and the receiver registered in onCreate filters on it, so
	 * both must use the same string.
	 */
	public final String ActionCallRestartService = "Elvivo_YZWZ_RestartService";  //广播名称
	
	public final int RepeatType_None = 0;
	public final int RepeatType_Day = 1;
	public final int RepeatType_Week = 2;
	
	
	/**
	 * pushDataFlush replaces this list rather than clearing it. TaskThread reads the field again
	 * on each pass, and every change happens while holding this service's monitor.
	 */
	private  ArrayList<LocalPushData>   mLocalPushDatas	= new ArrayList<LocalPushData>();			//推送消息队列
	private  TaskThread				    mPushThread		= null;				//推送管理线程
	/**
	 * Last intent given to pushDataFlush; it is null when the system recreated the sticky service
	 * without one.
	 */
	private Intent  mSaveIntent			= null;
	private boolean 					mIsRunning		= false;			//服务运行状态

	/**
	 * Binding also reloads the list from the binding intent; returning null gives clients no
	 * binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		pushDataFlush(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 实例化过滤器并设置要过滤的广播  
	    IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction(ActionCallRestartService);  
	    // Each onCreate registers a new receiver instance, and that receiver answers the broadcast
	    // from sendRestartBC.
	    this.registerReceiver(new ServiceDestoryBroadCastReceiver(), intentFilter);  
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("PushService", "LocalPushService onStart");
		pushDataFlush(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("PushService", "LocalPushService onStartCommand");
		pushDataFlush(intent);
		// START_STICKY lets the system recreate the service after it is killed and deliver a null
		// intent, which pushDataFlush answers by reading the cache file.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The push thread stops with this instance; the restarted one runs its own.
		if(mPushThread != null)
		{
			mPushThread.setRunningState(false);
			mPushThread.interrupt();
		}
		// Restarts with the last intent seen, unless the system restarted this one without an
		// intent. The broadcast that follows lets the receiver restart the service from the cache
		// file.
		if(mSaveIntent != null)
		{
			startService(mSaveIntent);
		}
	    Log.i("PushService", "push_service destroy");
	    sendRestartBC();
	}

	/**
	 * Packs the current list into the same size/dataN extras that pushDataFlush reads. It is
	 * synchronized so the thread cannot remove an entry while the loop copies them.
	 */
	public synchronized void sendRestartBC()
	{
		Intent intent = new Intent();
		 intent.setAction(ActionCallRestartService);//action与接收器相同  
		 int size = mLocalPushDatas.size();
		 intent.putExtra("size", size);
		 for(int i = 0; i < mLocalPushDatas.size(); i++)
		 {
			 intent.putExtra(String.format("data%d",i), mLocalPushDatas.get(i));
		 }
		 sendBroadcast(intent);  
	}
	
	public synchronized void pushDataFlush(Intent intent)
	{
		mSaveIntent = intent;
		if(intent != null)
		{
			mLocalPushDatas = new ArrayList<LocalPushData>();
			int size = intent.getIntExtra("size", 0);
			Log.i(" size ===> ", String.format("size:%d", size));
			for(int i = 0; i < size; i++)
			{
				LocalPushData data  = intent.getParcelableExtra(String.format("data%d",i));
				if(data != null)
				{
					boolean isAdd = true;
					// Seconds since the epoch, the same unit as mPushTime.
					double curTime = System.currentTimeMillis()/1000.0;
					// Entries already due are moved past now. For example, a daily entry due at
					// 1000 with now at 90000 becomes 1000 + 2*86400 = 173800. A one-shot entry in
					// the past is dropped.
					if(data.mPushTime <= curTime)
					{
						
						if(data.mRepeatType == RepeatType_Day)
						{
							data.mPushTime = getCycleTime(data.mPushTime, 24*3600.0, curTime);
						}else if(data.mRepeatType == RepeatType_Week)
						{
							
							data.mPushTime = getCycleTime(data.mPushTime, 7*24*3600.0, curTime);
						}else
						{
							isAdd = false;
						}
					}
					
					if(isAdd)
					{
						mLocalPushDatas.add(data);
					}
				}
			}
			
			// Rewrites the cache so that a later start with no intent sees the filtered list.
			storeList(mLocalPushDatas);
			
		}else
		{
			ArrayList<LocalPushData> localList = readLocalList();
			// An empty or unreadable cache leaves the current list as it is instead of clearing
			// it.
			if(localList != null && localList.size() > 0)
			{
				mLocalPushDatas = localList;
			}
			
		}	
		
		startPushThread();
		
	}
	/**
	 * Writes each entry as a JSON object keyed by field name and overwrites the whole file. A null
	 * list writes nothing, and any I/O or JSON error is only printed.
	 */
	public void storeList(ArrayList<LocalPushData> datas)
	{
		if(datas != null)
		{
			try
			{
				String filePath =  getSDCardPath();
				// Adds a separator only when the base lacks one; for example "/base" becomes
				// "/base/YZWZ/pushMsg.dat".
				if(!filePath.endsWith("/") && !filePath.endsWith("\\"))
				{
					filePath = filePath + "/" + cacheFilePath;	
				}else
				{
					filePath = filePath + cacheFilePath;	
				}
				File file = new File( filePath );
				if( !file.getParentFile().exists() ) 
				{
					file.getParentFile().mkdirs();
				}
				if(!file.exists())
				{
					 file.createNewFile();
				}
				JSONArray jarr = new JSONArray();
				for(int i = 0; i < datas.size(); i++)
				{
					JSONObject jobj = new JSONObject();
					jobj.putOpt("mNameString", datas.get(i).mNameString);
					jobj.putOpt("mMsgString", datas.get(i).mMsgString);
					jobj.putOpt("mPushTime", datas.get(i).mPushTime);
					jobj.putOpt("mRepeatType", datas.get(i).mRepeatType);
					jobj.putOpt("mGroup", datas.get(i).mGroup);
					jarr.put(jobj);
				}
				String jsonStr = jarr.toString();
				if (jsonStr != null)
				{
					// FileOutputStream truncates the file, so it holds only this array; the
					// finally block closes the stream even when the write throws.
					FileOutputStream proOut=new FileOutputStream(file.getAbsolutePath());
	                try
	                {
	                	proOut.write(jsonStr.getBytes());  
	                	proOut.flush();  
	                }finally
	                {
	                	proOut.close();
	                }
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Returns null when the folder or file is missing (it creates the folder) or on any read or
	 * parse error. Otherwise it returns a list, which may be empty.
	 */
	public ArrayList<LocalPushData> readLocalList()
	{

		try
		{
			String filePath =  getSDCardPath();
			if(!filePath.endsWith("/") && !filePath.endsWith("\\"))
			{
				filePath = filePath + "/" + cacheFilePath;	
			}else
			{
				filePath = filePath + cacheFilePath;	
			}
			File file = new File( filePath );
			if( !file.getParentFile().exists() ) 
			{
				file.getParentFile().mkdirs();
				// A missing folder means nothing was ever stored.
				return null;
			}
			if(file.exists())
			{
				FileInputStream ins=new FileInputStream(file.toString());
	                InputStreamReader ipsr =new InputStreamReader(ins);
	                BufferedReader br=new BufferedReader(ipsr);
	           
	                char[] buffer = new char[1024];
	                StringBuilder sb = new StringBuilder();
	                int counter = 0;
	                // Collects the whole file in chunks of 1024 chars until read reports no more
	                // data.
	                while ((counter = ipsr.read(buffer)) > 0)
	                {
	                    String proStr = new String(buffer, 0, counter);
	                    sb.append(proStr);
	                }
	                br.close();
	                ipsr.close();  
	                ins.close();
	                String jsonStr =  sb.toString();
	                JSONArray jarr = new JSONArray(jsonStr);
                	ArrayList<LocalPushData> savedArrayList = new ArrayList<LocalPushData>();
	                for(int i = 0; i < jarr.length(); i++)
	                {
		              	JSONObject jobj = jarr.getJSONObject(i);
		              	if(jobj != null)
		              	{
		              		// getString and getDouble throw on a missing key, so one bad entry
		              		// sends the whole read to the catch block and returns null.
		              		String name = jobj.getString("mNameString");
		              		String msg = jobj.getString("mMsgString");
		              		double pushTime = jobj.getDouble("mPushTime");
		              		int repeatType = jobj.getInt("mRepeatType");
		              		int group = jobj.getInt("mGroup");
		              		if(name != null && msg != null)
		              		{
		              			// The constructor takes the repeat type before the push time,
		              			// which is not the order of the keys above.
		              			LocalPushData pd = new LocalPushData(name, msg,repeatType,pushTime,group);
		              			savedArrayList.add(pd);
		              		}
		              		
		              	}
	                }
	            	return savedArrayList;
			}else
			{
				file.getParentFile().mkdirs();
				return null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Adds dTime to sTime until the result is strictly after limitTime. For example, start 100,
	 * step 60, limit 250 goes 100, 160, 220, 280 and returns 280. A step of zero or less returns
	 * sTime unchanged, so the loop cannot spin forever.
	 */
	public double getCycleTime(double sTime,double dTime,double limitTime)
	{
		if(dTime <= 0)
		{
			return sTime;
		}
		for(;;)
		{
			if(sTime <= limitTime)
			{
				sTime += dTime;
			}else
			{
				return sTime;
			}
		}
	}
	
	/**
	 * Tells any current thread to stop after its pass, saves the list, and starts a new thread
	 * only when the list has entries. The old thread is not waited for, so two threads may overlap
	 * briefly.
	 */
	public void startPushThread()
	{
		Log.i("LocalPushService", "startPushThread====>>>");
		if(mPushThread != null)
		{
			mIsRunning = false;
			mPushThread.setRunningState(false);
		}
		if(mLocalPushDatas != null && mLocalPushDatas.size() >=0)
		{
	
		}
		
		if(mLocalPushDatas != null )
		{
			storeList(mLocalPushDatas);
			if(mLocalPushDatas.size() > 0)
			{
				mIsRunning = true;
				mPushThread = new TaskThread();
				mPushThread.start();
			}
		}
		
	}
	
	/*创建本地推送消息*/
	
	public void createLocalNotification(String notificationMsg,int group)
	{
		// Takes the tap target activity and the title from string resources looked up by name, and
		// falls back to the defaults when they are missing. Posting with group as the id replaces
		// an earlier notification that has the same id.
		Log.i("LocalPushService", "createLocalNotification====>>>"+notificationMsg);
		String appName = "勇者纹章";
		
		Context context = getApplicationContext() ;	
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = getResources();
		
		// getIdentifier returns 0 for a resource that is absent, hence the checks for greater than
		// 0.
		int callActivityID = res.getIdentifier("call_back_activity", "string", getPackageName());
		
		String activityName = "org.cocos2dx.lua.AppActivity";
		if(callActivityID>0)
		{
			activityName = res.getString(callActivityID);
		}else{
			Log.i("推送消息：", "找不到点击推送图标回调的activity名称 ，请在string 资源中配置 call_back_activity 使用了默认值："+ activityName);
		}
		
		int appNameId = res.getIdentifier("app_name","string", getPackageName());
		if(appNameId > 0)
		{
			appName = res.getString(appNameId);
		}
		
		
		int iconID = res.getIdentifier("ic_launcher","drawable", getPackageName());
		
		
		// 创建一个Intent，当用户点击了通知图标后跳转到应用中的 activity
		Intent intent =  new Intent();
		intent.setClassName(context.getPackageName(), activityName);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated on each call.
		PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Build the notification object with the aid of NotificationCompat.Builder class
		Notification notification = new NotificationCompat.Builder(this)
        .setSmallIcon(iconID)
        .setAutoCancel(true)
        .setContentTitle(appName)
        .setContentText(notificationMsg)
        .setContentIntent(mainPendingIntent)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        .build();
      notificationManager.notify(group, notification);
	}
	
	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * foreground. A null process list counts as not in the foreground, so the notification is
	 * shown.
	 */
	public boolean isAppOnForeground() 
	{
		boolean isOK = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
			Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOK = true;
					break;
				}
			}
		}
		return isOK;
	}
	
	
	/**
	 * Uses external storage when its state is "mounted"; otherwise it uses the internal files dir
	 * from the static Cocos2dxActivity context.
	 */
	public static String getSDCardPath()
	  {
	    boolean existSD = "mounted".equals(Environment.getExternalStorageState());
	    if (existSD) {
	      return Environment.getExternalStorageDirectory().toString();
	    }
	    return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	  }

	/*
	 * 推送管理线程
	 * */
	class TaskThread extends Thread
	{
		/**
		 * volatile so that a stop set from another thread is seen at the next loop check in run().
		 */
		private volatile boolean isrunning = false;
		public TaskThread()
		{
			isrunning = true; 
		}
		
		public void setRunningState(boolean running)
		{
			isrunning = running;
		}
	
		public void run() 
		{
			super.run();
			while(isrunning)
			{
				try {
					// The sleep comes before the work, so a stop request that arrives during the
					// sleep still lets one more pass run. Only interrupt cuts the sleep short.
					Thread.sleep(1000);
					if(mLocalPushDatas == null )
					{
						Thread.sleep(10000);
						continue;
					}
					// The list is shared with the main thread and any thread still finishing its pass.
					synchronized(LocalPushService.this)
					{
						double dTime = 60;
						double curTime = System.currentTimeMillis()/1000.0;
						// Walks backwards so that remove(i) does not shift entries not yet
						// visited.
						for(int i = mLocalPushDatas.size() - 1; i >= 0;i--)
						{
							LocalPushData data = mLocalPushDatas.get(i);
						
							if(data != null)
							{
								// A due entry is shown only within 60 s after its due time; one missed
								// by more is rolled forward or dropped unshown.
								if(data.mPushTime <= curTime)
								{
									// While the app is in the foreground, nothing is shown, but
									// the entry still moves forward or is removed.
									if(!isAppOnForeground() && data.mPushTime >= curTime - dTime)
									{
										createLocalNotification( data.mMsgString,data.mGroup);
									}
								
									if(data.mRepeatType == RepeatType_Day)
									{
										data.mPushTime = getCycleTime(data.mPushTime, 24*3600.0, curTime);
									}else if(data.mRepeatType == RepeatType_Week)
									{
									
										data.mPushTime = getCycleTime(data.mPushTime, 7*24*3600.0, curTime);
									}else
									{
										mLocalPushDatas.remove(i);
									}
									// Saved after each due entry so that a restart does not fire
									// it again.
									storeList(mLocalPushDatas);
								}
							}
						
						}
					}
					
			
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt, as sent from onDestroy, ends the loop at once.
					break;
				}
			}
		}
	};
	
	/*重启推送服务的广播监听器*/
	
	public class ServiceDestoryBroadCastReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	       // Rebuilds the size/dataN extras from the cache file. With no cache the intent has no
	       // size, so pushDataFlush reads 0, ends with an empty list and writes an empty array to
	       // the file.
	       if(intent.getAction().equals(ActionCallRestartService)){  //判断广播是否是服务中发送的广播
	   		Log.i("PushService", "收到 ActionCallRestartService 广播 准备重启推送服务");
	    	Intent nIntent = new Intent();
	    	ArrayList<LocalPushData> localList = readLocalList();
			if(localList != null && localList.size() > 0)
			{
	    		int size = localList.size();
	    		nIntent.putExtra("size", size);
				for(int i = 0; i < localList.size(); i++)
				{
					nIntent.putExtra(String.format("data%d",i), localList.get(i));
				}
			}
	    	nIntent.setClass(context, LocalPushService.class);
	    	context.startService(nIntent);
	       }
	    }
	}
	
}
