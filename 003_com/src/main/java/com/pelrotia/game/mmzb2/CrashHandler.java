/*
 * Reports a crash. The activity reads a native dump path, a UUID and a Java stack trace from its
 * launching intent, then clicks its own report button at once. The click writes the trace to a
 * cache file, zips it with the native dump, and starts a background FTPS upload of the zip. Unless
 * the zip is missing, that upload thread deletes the zip and then kills the process. The uuid and
 * log fields must be set in onCreate before tryUploadFTP runs, since they name and fill the files
 * it builds.
 */
package com.pelrotia.game.mmzb2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";
	public String dumppath = "";
	public String uuid = "";
	public String log = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.crashtitle);
		setContentView(R.layout.crashhandler);
		final Button reportButton = (Button) findViewById(R.id.report);
		// These extras drive everything below: dumppath is the native dump to zip, UUID names the
		// cache files and the zip, and JAVAStackTrace becomes the text file's contents.
		dumppath = this.getIntent().getStringExtra("dumppath");
		uuid = this.getIntent().getStringExtra("UUID");
		log = this.getIntent().getStringExtra("JAVAStackTrace");

		Log.e("hh---", log);

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task does no background work; its onPostExecute runs the zip and upload on
				// the main thread and then finishes the activity.
				final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						tryUploadFTP(getString(R.string.author_email));
						finish();
					}

					@Override
					protected void onCancelled() {
					}
				}.execute();
				// If the task has not reached FINISHED 3000 ms after the click, it is cancelled; a
				// cancel before onPostExecute makes the empty onCancelled run instead, so no
				// upload starts and the activity stays open.
				reportButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							task.cancel(true);
						}
					}
				}, 3000);
			}
		});

		// Starts the report as soon as the screen is created, without waiting for a tap.
		reportButton.performClick();
	}

	private static final int BUFF_SIZE = 10240;

	/**
	 * Builds the zip and starts its upload. The recipient argument is not read; the file names use
	 * the author_email resource instead. I/O errors while zipping are rethrown as
	 * RuntimeException, while an exception from starting the upload is only logged and gives
	 * false.
	 */
	boolean tryUploadFTP(final String recipient) {
		String sdcardpath = this.getCacheDir().getAbsolutePath();
		if (!sdcardpath.endsWith("/")) {
			sdcardpath += "/";
		}
        /*生成java堆栈文件*/
		try {
			Log.i("JAVA Dump", "JAVA Dump Generating!");
			// The trace file is named uuid followed by the author_email string; the same name is
			// rebuilt below for zipping and in ftpUploadJAVATrace, so they must stay in step. A
			// write failure is only logged, and zipping goes on without that file.
			FileOutputStream fout = new FileOutputStream(sdcardpath + uuid
					+ getString(R.string.author_email));

			byte[] bytes = log.getBytes();

			fout.write(bytes);

			fout.close();
			Log.i("JAVA Dump", "JAVA Dump Generated!");
		} catch (Exception e) {
			Log.i("JAVA Dump", "JAVA Dump Failed!");
			e.printStackTrace();
		}

		Log.i("zip", "Zipping dump!");
		BufferedInputStream dumpOrigin = null;
		BufferedInputStream javaDumpOrigin = null;
		ZipOutputStream out = null;
		boolean ret = false;
		// Each file is added only if it exists, so a missing native dump yields a zip holding just
		// the Java trace, or an empty zip if both are missing.
		File dumpFile = new File(dumppath);
		File javaDumpFile = new File(sdcardpath + uuid
				+ getString(R.string.author_email));
		File zipFile = null;
		try {
			zipFile = new File(sdcardpath + uuid + ".zip");
			FileOutputStream dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte[] data = new byte[BUFF_SIZE];

			// add dump minidump file
			if (dumpFile.exists()) {
				FileInputStream fi = new FileInputStream(dumpFile);
				dumpOrigin = new BufferedInputStream(fi, BUFF_SIZE);

				ZipEntry entry = new ZipEntry(dumpFile.getName());
				out.putNextEntry(entry);
				int count;

				// Copies in chunks of up to BUFF_SIZE bytes until read returns -1; count limits
				// each write to the bytes actually read.
				while ((count = dumpOrigin.read(data, 0, BUFF_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				out.flush();
				out.closeEntry();
				dumpOrigin.close();
				dumpOrigin = null;
			}

			// add java Dump file
			if (javaDumpFile.exists()) {
				FileInputStream fi = new FileInputStream(javaDumpFile);
				javaDumpOrigin = new BufferedInputStream(fi, BUFF_SIZE);

				ZipEntry entry = new ZipEntry(javaDumpFile.getName());
				out.putNextEntry(entry);
				int count;

				while ((count = javaDumpOrigin.read(data, 0, BUFF_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				out.flush();
				out.closeEntry();
				javaDumpOrigin.close();
				javaDumpOrigin = null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Both source files are deleted whatever the outcome of zipping.
			dumpFile.delete();
			javaDumpFile.delete();

			try {
				if (dumpOrigin != null)
					dumpOrigin.close();
				if (javaDumpOrigin != null)
					javaDumpOrigin.close();
				if (out != null) {
					out.finish();
					out.close();
				}
				Log.i("zip", "ZIP Dump Finished!");
			} catch (IOException e) {
				Log.i("zip", "ZIP Dump Failed!");
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		try {
			Log.i("zip", "Uploading Dump Zip File!");
			String result = ftpUploadCPPTrace( getString(R.string.ftpurl), getString(R.string.ftpport), getString(R.string.ftpusername), getString(R.string.ftppassword), getString(R.string.ftpremotePath), getString(R.string.ftpfileNamePath), uuid + ".zip",zipFile);
			Log.i(result, "ftpUpload se");
			// The upload runs on its own thread and the called method always returns "0", so true
			// here only means that thread was started.
			ret = true;
		} catch (Exception e) {
			Log.i("0", "ftpUpload failed");
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Starts a thread that uploads file over FTPS as fileName and returns "0" at once; the outcome
	 * reaches only the log. fileNamePath is not read, and port must parse as an int.
	 */
	public String ftpUploadCPPTrace( final String url,final  String port, final String username,final  String password,final  String remotePath,final  String fileNamePath, final String fileName, final File file) {

		new Thread() {
			@Override
			public void run() {
				FTPSClient ftpClient = new FTPSClient();
				ftpClient.setTrustManager(null);
				ftpClient.setEndpointCheckingEnabled(true);
				String returnMessage = "0";
				try {
					ftpClient.connect(url, Integer.parseInt(port));
					Log.i(returnMessage, "ftpClient.connect secc!");
					boolean loginResult = ftpClient.login(username, password);// 登陆FTP服务器
					int returnCode = ftpClient.getReplyCode(); // 查看返回状态代码
					String sdcardpath = CrashHandler.this.getCacheDir().getAbsolutePath();
					// Goes on only when login returned true and the last reply code is in the 2xx
					// range.
					if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
						Log.i(returnMessage, "ftpClient.login secc!");
						// PBSZ 0 followed by PROT P asks the server to protect the data channel as
						// well; PROT is accepted only after PBSZ.
						ftpClient.execPBSZ(0);
						ftpClient.execPROT("P");
						// The result is ignored, so if the change fails the file is stored in the
						// directory that is current after login.
						if (ftpClient.changeWorkingDirectory(remotePath)) {
						}
						ftpClient.setBufferSize(2048);
						ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
						ftpClient.enterLocalPassiveMode();
						FileInputStream fis = null;

						Log.i("dumppath=", dumppath);

						if (!sdcardpath.endsWith("/")) {
							sdcardpath += "/";
						}

						if (file.exists()) {
							fis = new FileInputStream(file);
							if (fis != null)
								Log.i(returnMessage, "FileInputStream secc!");


							try {
								if (ftpClient.storeFile(fileName, fis)) {
									Log.i(returnMessage, "ftpClient.storeFile secc!");
									returnMessage = "1";
									Log.i(returnMessage, "ftpUpload secceed!");
								} else {
									Log.i(returnMessage, "ftpUpload failed!");
								}
							} finally {
								fis.close();
							}
						} else {
							returnMessage = "1";
							Log.i(returnMessage, "Dump Zip File is not Exist!");
							// Returning here still runs the finally disconnect, but skips the
							// delete loop and the process kill after it.
							return;
						}
					} else {
						returnMessage = "0";
						Log.i(returnMessage, "ftpUpload failed!");
					}
				} catch (IOException e) {
					e.printStackTrace();
					// I/O errors are logged and then fall through to the disconnect, delete and
					// kill below, just like a finished upload.
					returnMessage = "1";
					Log.i(returnMessage, "ftpUpload Failed!FTP Client Error");
				} finally {
					try {
						ftpClient.disconnect();
						Log.i(returnMessage, "ftpClient Disconnect Secceed!");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(returnMessage, "ftpUpload Disconnect Failed!FTP Disconnect Exception!");
					}
				}

					// Retries the delete until it succeeds and the zip no longer exists; only then
					// is the process killed.
					while (!file.delete() || file.exists()) {
						Log.i("1", "file.delete failed!");
					}
					android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		return "0";
	}

	/**
	 * Same FTPS flow as ftpUploadCPPTrace, but it sends the Java trace file from the cache
	 * directory, sets UTF-8 control encoding and does not kill the process.
	 */
	public String ftpUploadJAVATrace( final String url,final String port,final String username,final String password, final String remotePath,final String fileNamePath,final String fileName) {
		new Thread() {
			@Override
			public void run() {
				FTPSClient ftpClient = new FTPSClient();
				ftpClient.setTrustManager(null);
				ftpClient.setEndpointCheckingEnabled(true);
				String returnMessage = "0";
				try {
					ftpClient.connect(url, Integer.parseInt(port));
					boolean loginResult = ftpClient.login(username, password);// 登陆FTP服务器
					int returnCode = ftpClient.getReplyCode(); // 查看返回状态代码
					if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
						ftpClient.execPBSZ(0);
						ftpClient.execPROT("P");
						if (ftpClient.changeWorkingDirectory(remotePath)) {
						}
						ftpClient.setBufferSize(2048);
						ftpClient.setControlEncoding("UTF-8");
						ftpClient.enterLocalPassiveMode();
						String sdcardpath = CrashHandler.this.getCacheDir().getAbsolutePath();
						if (!sdcardpath.endsWith("/")) {
							sdcardpath += "/";
						}

						FileInputStream fis = new FileInputStream(sdcardpath+ CrashHandler.this.uuid+ CrashHandler.this.getString(R.string.author_email));


						try {
							if (ftpClient.storeFile(fileName, fis)) {
								returnMessage = "1";
							}
						} finally {
							fis.close();
						}
						File file = new File(sdcardpath + CrashHandler.this.uuid
								+ CrashHandler.this.getString(R.string.author_email));
						// The trace file is deleted after the transfer attempt returns, whether or
						// not storeFile succeeded, but only on a successful login.
						file.delete();
					} else {
						returnMessage = "0";
						Log.i(returnMessage, "ftpUpload failed!");
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.i(returnMessage, "ftpUpload failed!FTP客户端出错");
					// Unlike ftpUploadCPPTrace, I/O and disconnect failures are rethrown, ending
					// this thread with an uncaught exception.
					throw new RuntimeException("FTP客户端出错", e);
				} finally {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(returnMessage, "ftpUpload failed!关闭FTP连接发生异常");
						throw new RuntimeException("关闭FTP连接发生异常", e);
					}
				}
			}
		}.start();
		return "0";
	}



}
