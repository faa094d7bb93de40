/*
 * Enqueues one file download with the system DownloadManager into the app's external files
 * Downloads folder and reports its course to a DownloadListener. Start registers a content
 * observer on the downloads provider, enqueues the request and keeps the returned id in mId. Each
 * change notification then queries that id and maps the system status onto fileInfo.status: 1
 * begun, 2 in progress, 3 failed, 4 finished. The observer unregisters itself after failure or
 * success. setDownloadFile and setListener must be called before Start, because Start reads both
 * url and listener.
 */
package cf.sweetystory.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

/**
 * 下载器
 */
public class Downloader {
	private Context context;
	private DownloadListener listener;
	/**
	 * Shared by Start and the observer; every listener callback receives its text form.
	 */
	private DownloadFile fileInfo = new DownloadFile();
	private long mId;
	private String fileName;
	private String url;

	public Downloader(Context context) {
		this.context = context;
	}

	public Downloader setDownloadFile(String fileName, String url) {
		this.fileName = fileName;
		this.url = url;
		return this;
	}

	public Downloader setListener(DownloadListener listener) {
		this.listener = listener;
		return this;
	}


	public Boolean Start() {
		DownloadObserver downloadChangeObserver = new DownloadObserver(null);
		try {
			// The observer is registered before the download is enqueued, so it is already
			// listening when the download manager starts posting changes. Passing true also covers
			// changes to the child URIs of individual downloads.
			context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadChangeObserver);
			/**创建下载任务*/
			DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); //得到系统的下载管理
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));  //设置下载地址
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			//设置任务信息
			request.setTitle("甜甜萌物语更新");
			request.setDescription("正在下载差分包");
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName); //设置下载到私有目录
			//开始下载
			mId = mDownloadManager.enqueue(request);
			Log.i("Update", "DownloadApk mId is " + mId);
			fileInfo.url = url;
			fileInfo.status = 1;
			listener.onBegin(fileInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			downloadChangeObserver.UnRegister();
			return false;
		}
		return true;
	}

	public class DownloadObserver extends ContentObserver {
		public DownloadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean onSelf) {
			DownloadManager.Query query = new DownloadManager.Query();
			// The provider notifies for every download under the observed URI, so filtering by mId
			// keeps other tasks' changes out.
			query.setFilterById(mId);
			DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = dManager.query(query);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int colIdx;
					colIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(colIdx);
					colIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int totalSize = cursor.getInt(colIdx);
					colIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int currentSize = cursor.getInt(colIdx);
					colIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String localUri = cursor.getString(colIdx);
					colIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
					int reason = cursor.getInt(colIdx);
					Log.i("Update", "DownloadApk status:" + status + "\treason:" + reason);
					switch (status) {
						case DownloadManager.STATUS_FAILED:
							fileInfo.status = 3;
							listener.onError(fileInfo.toString(), "下载失败");
							UnRegister();
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
						// Pending, running, paused and any other non-final status fall through
						// here and are reported as progress (status 2), so onUpdate can fire many
						// times before onComplete.
						default:
							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								fileInfo.status = 4;
								fileInfo.downedSize = currentSize;
								fileInfo.totalSize = totalSize;
								fileInfo.result = localUri.replaceFirst("file:", "");
								listener.onComplete(fileInfo.toString());
								UnRegister();
							} else {
								fileInfo.status = 2;
								fileInfo.downedSize = currentSize;
								fileInfo.totalSize = totalSize;
								listener.onUpdate(fileInfo.toString());
							}
							break;
					}
				}
			} finally {
				cursor.close();
			}
		}
		private void UnRegister(){
			context.getContentResolver().unregisterContentObserver(this);
		}
	}
}
