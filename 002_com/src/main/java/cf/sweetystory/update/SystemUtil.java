/*
 * Installs a downloaded APK through the system package installer after two guards: the app must be
 * allowed to install unknown apps, and the file must parse as a package archive. If either guard
 * fails, installApk returns without reporting anything to the caller.
 */
package cf.sweetystory.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
		// On API 26 and above, a missing permission also shows a dialog whose buttons open the
		// settings page or exit the app.
		if (!checkInstallPermission(context)) return; // 没有安装权限的情况
		if (!checkApkLegal(context, filePath)) return; // 文件合法性
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.w("Update", "InstallApk Start installation.");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 检查是否有安装权限，系统不允许本应用安装时提示开启未知来源
	 */
	public static boolean checkInstallPermission(Context context) {
		// Below API 26 this check always passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
			new AlertDialog.Builder(context).setTitle("安装提示").setMessage("请允许安装未知来源应用后再安装更新")
					.setPositiveButton("去设置", new UnknownSourcesClickListener(context))
					.setNegativeButton("退出", new ExitClickListener()).show();
			return false;
		}
		return true;
	}

	/**
	 * 检查APK文件合法性
	 */
	public static boolean checkApkLegal(Context context, String filePath){
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			// A null result and a thrown exception both mean the file could not be read as an APK.
			if(packageInfo != null) return true;
		} catch (Exception e) {
			Log.e("Update", "InstallApk APK is illegal!", e);
		}
		return false;
	}
}
