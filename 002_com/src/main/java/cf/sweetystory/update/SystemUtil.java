package cf.sweetystory.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class SystemUtil {

	/**
	 * 安装APK
	 */
	public static void installApk(Context context, String filePath)
	{
		if (context == null || filePath == null || filePath.isEmpty())
			return;
		if (!checkInstallPermission(context)) return; // 没有安装权限的情况
		if (!checkApkLegal(context, filePath)) return; // 文件合法性
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.w("Update", "InstallApk Start installation.");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 检查是否有安装权限，当前总是允许
	 */
	public static boolean checkInstallPermission(Context context) {
		return true;
	}

	/**
	 * 检查APK文件合法性
	 */
	public static boolean checkApkLegal(Context context, String filePath){
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if(packageInfo != null) return true;
		} catch (Exception e) {
			Log.e("Update", "InstallApk APK is illegal!", e);
		}
		return false;
	}
}
