/*
 * Bridges the Unity game to app updating. downloadDelta fetches a patch file, merges it with the
 * installed APK into a new one, and reports each stage to a Unity object method as a JSON string;
 * installApk can then install the merged APK. downloadApk hands a full-package URL to the system,
 * and clearCache empties the app's external downloads folder. One shared instance serves all
 * calls.
 */
package com.support.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cf.sweetystory.update.DownloadListener;
import cf.sweetystory.update.Downloader;
import cf.sweetystory.update.SystemUtil;

import com.github.sisong.ApkPatch;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONObject;

public class Update {
	
	private static Update m_this;
	
	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static Update getInstance()
	{
		if(m_this == null)
		{
			m_this = new Update();
		}
		return m_this;
	}
	
	public boolean downloadDelta(final Context context,final String unityObj,final String unityCallback,String url)
	{
    	Downloader downloader = new Downloader(context).setDownloadFile("update.patch",url).setListener(new DownloadListener(){
			@Override
			public void onBegin(String result) {
				UnityPlayer.UnitySendMessage(unityObj, unityCallback, result);
				Log.v("Update", "DownloadDelta Begin:"+result);
			}
			@Override
			public void onUpdate(String result) {
				UnityPlayer.UnitySendMessage(unityObj, unityCallback, result);
				Log.v("Update", "DownloadDelta Update:"+result);
			}
			@Override
			public void onComplete(String result) {
				// Example: a result of {"result":"file:/d/Download/update.patch"} gives destDir
				// /d/Download and a new APK at /d/Download/update.apk, built from the installed
				// APK at getPackageResourcePath.
				try {
					JSONObject jo = new JSONObject(result);
					File patchFile = new File(jo.getString("result"));
					String destDir = patchFile.getParent().replaceFirst("file:", "");
					String diffPath = destDir + "/update.patch";
					String newApkPath = destDir +"/update.apk";
					String oldApkPath = context.getPackageResourcePath();
					int patchRet = ApkPatch.patch(oldApkPath,diffPath,newApkPath,1024L,context.getFilesDir().getPath()+"/tmp",1);
					// A nonzero patch result sets status 3 and routes through onError, which
					// replaces the result text with the merge-failure message.
					if(patchRet!=0){
						Log.e("Update", "DownloadDelta Patch failed with reason "+patchRet);
						jo.put("status", 3);
						result = jo.toString();
						Log.v("Update", "DownloadDelta Complete:Error");
						onError(result, "增量包合并失败");
						return;
					}
					// On success the result field is rewritten to the merged APK path, which the
					// game can pass to installApk.
					jo.put("result",newApkPath);
					result = jo.toString();
					UnityPlayer.UnitySendMessage(unityObj, unityCallback, result);

					Log.v("Update", "DownloadDelta Complete:"+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String result, String error) {
				// If result is not JSON, it is sent to Unity unchanged and the error text is
				// dropped.
				try {
					JSONObject jo = new JSONObject(result);
					jo.put("result",error);
					result = jo.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				UnityPlayer.UnitySendMessage(unityObj, unityCallback, result);
				Log.e("Update", "DownloadDelta Error:"+result);
			}
		});
    	// Returns whatever Start reports; progress and results arrive later through the listener.
    	return downloader.Start();
	}
	public void downloadApk(Context context,String url)
	{
		Log.i("Update", "downloadApk "+url);
		Intent intent = new Intent();
		// The URL is opened with ACTION_VIEW, leaving the download to whichever app handles it.
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}
	public void installApk(Context context,String filepath)
	{
		Log.i("Update", "installApk "+filepath);
		SystemUtil.installApk(context, filepath);
	}
	
	public void clearCache(Context context)
	{
		Log.i("Update", "clearCache");
        // getExternalFilesDir returns null when shared storage is unavailable, in which case
        // nothing is deleted.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(dir != null)
            deleteFile(dir);
	}
	
	private void deleteFile(File dir)
	{
        Log.v("Update", "deleteFile "+dir.getPath());
        // Recurses into directories but deletes only plain files, so the folder tree itself stays
        // in place.
        if(dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for(int i = 0;i<files.length;i++)
            {
                File file = files[i];
                deleteFile(file);
            }
        }
        else
        {
            if(dir.exists())
            {
                dir.delete();
            }
        }
	}
}
