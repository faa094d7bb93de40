/*
 * Drives Update's delta download, full-APK download, install and cache clearing under Robolectric.
 * Download progress is faked by setting the shadow request's status, notifying the downloads
 * content URI and idling the main looper. Update's messages to Unity are read back from the
 * "UnityPlayer" log, where each message is a fixed prefix followed by a JSON object with status
 * and result or url.
 */
package com.support.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

/** Jobs 26 and 27: the Unity script's calls on Update, with the system's DownloadManager played by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The URL of the delta download, which comes back in the first message's "url" field.
	 */
	private static final String URL = "http://127.0.0.1:8080/update.patch";
	/**
	 * Every UnityPlayer log line must begin with this prefix, and the rest is parsed as JSON.
	 */
	private static final String UNITY_PREFIX = "UnitySendMessage UpdateObj OnDelta ";

	private Application app;
	private DownloadManager dm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Clears the log so unityMessages counts only this test's lines.
		ShadowLog.clear();
	}

	// --- job 26: delta update ---

	@Test
	public void downloadDeltaSendsBeginProgressAndPatchedApkToUnity() throws Exception {
		assertTrue(Update.getInstance().downloadDelta(app, "UpdateObj", "OnDelta", URL));
		// The newest download is the one downloadDelta just enqueued. Its destination is where the
		// fake patch must be written.
		ShadowDownloadManager.ShadowRequest download = shadowOf(lastRequest());
		report(DownloadManager.STATUS_RUNNING);

		// The expected new APK is the test app's own APK with 5 zero bytes appended and its middle
		// byte XORed with 0x5a. For an n-byte APK that gives n+5 bytes, so the patch is non-empty.
		byte[] oldApk = Files.readAllBytes(Paths.get(app.getPackageResourcePath()));
		byte[] newApk = Arrays.copyOf(oldApk, oldApk.length + 5);
		newApk[oldApk.length / 2] ^= 0x5a;
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// A bsdiff patch from the installed APK to newApk, written where DownloadManager would
		// have stored it. Update must apply it to get newApk back.
		Diff.diff(oldApk, newApk, patch);
		File patchFile = new File(download.getDestination().getPath());
		patchFile.getParentFile().mkdirs();
		Files.write(patchFile.toPath(), patch.toByteArray());
		report(DownloadManager.STATUS_SUCCESSFUL);

		List<JSONObject> sent = unityMessages();
		// The three messages are status 1 carrying the url, status 2 after the running report, and
		// status 4 carrying the patched APK path.
		assertEquals(3, sent.size());
		assertEquals(1, sent.get(0).getInt("status"));
		assertEquals(URL, sent.get(0).getString("url"));
		assertEquals(2, sent.get(1).getInt("status"));
		assertEquals(4, sent.get(2).getInt("status"));
		File apk = new File(sent.get(2).getString("result"));
		// The patched APK is written as update.apk in the patch file's folder.
		assertEquals(new File(patchFile.getParentFile(), "update.apk").getCanonicalPath(), apk.getCanonicalPath());
		assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void failedDownloadOrPatchSendsStatus3WithReason() throws Exception {
		Update.getInstance().downloadDelta(app, "UpdateObj", "OnDelta", URL);
		// A failed download gives status 3 with its reason. The second download holds text that is
		// not a bsdiff patch, so merging fails with status 3 and leaves no update.apk. No running
		// status is reported here, so there are four messages and none has status 2.
		report(DownloadManager.STATUS_FAILED);

		Update.getInstance().downloadDelta(app, "UpdateObj", "OnDelta", URL);
		File patchFile = new File(shadowOf(lastRequest()).getDestination().getPath());
		patchFile.getParentFile().mkdirs();
		Files.write(patchFile.toPath(), "not a bsdiff patch".getBytes(StandardCharsets.UTF_8));
		report(DownloadManager.STATUS_SUCCESSFUL);

		List<JSONObject> sent = unityMessages();
		assertEquals(4, sent.size());
		assertEquals(3, sent.get(1).getInt("status"));
		assertEquals("下载失败", sent.get(1).getString("result"));
		assertEquals(1, sent.get(2).getInt("status"));
		assertEquals(3, sent.get(3).getInt("status"));
		assertEquals("增量包合并失败", sent.get(3).getString("result"));
		assertFalse(new File(patchFile.getParentFile(), "update.apk").exists());
	}

	// --- job 27: full APK download, install, cache ---

	@Test
	public void downloadApkInstallApkAndClearCache() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity screens = shadowOf(activity);
		Update.getInstance().downloadApk(activity, "http://127.0.0.1:8080/game.apk");
		// downloadApk hands the URL to an ACTION_VIEW intent instead of enqueuing a download.
		Intent browser = screens.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:8080/game.apk"), browser.getData());

		// With install permission granted, installApk starts the package installer with the file's
		// URI and the APK MIME type.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		File apk = legalApk(activity);
		Update.getInstance().installApk(activity, apk.getPath());
		Intent installer = screens.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());

		File notApk = new File(apk.getParentFile(), "update.patch");
		Files.write(notApk.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
		Update.getInstance().installApk(activity, notApk.getPath());
		// A file that is not an APK starts nothing.
		assertNull(screens.getNextStartedActivity());

		File nested = new File(apk.getParentFile(), "old/update.apk");
		nested.getParentFile().mkdirs();
		Files.write(nested.toPath(), new byte[] {1});
		// clearCache removes both files in the downloads folder and the file in its subfolder.
		Update.getInstance().clearCache(activity);
		assertFalse(apk.exists());
		assertFalse(notApk.exists());
		assertFalse(nested.exists());
	}

	@Test
	public void installWithoutInstallPermissionAsksForUnknownSourcesOrExits() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity screens = shadowOf(activity);
		// Without install permission the first install shows a dialog. Its positive button opens
		// the unknown-sources settings for this package and closes the dialog, and the second
		// dialog's negative button exits with status 0.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
		File apk = legalApk(activity);

		Update.getInstance().installApk(activity, apk.getPath());
		assertNull(screens.getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = screens.getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(dialog.isShowing());

		Update.getInstance().installApk(activity, apk.getPath());
		AlertDialog exitDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		SecurityManager previous = System.getSecurityManager();
		// A temporary SecurityManager turns System.exit into an exception carrying the status, so
		// the test JVM keeps running. The empty checkPermission lets the finally put the old
		// manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if the negative button did not try to exit.
			fail("the exit button did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertNull(screens.getNextStartedActivity());
	}

	private File legalApk(Context context) throws Exception {
		// Copies the test app's own package file, a real APK, to update.apk in the external
		// downloads folder.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		File apk = new File(dir, "update.apk");
		Files.copy(Paths.get(app.getPackageResourcePath()), apk.toPath());
		return apk;
	}

	private DownloadManager.Request lastRequest() {
		// The highest id is the newest download. It stays -1 when no download exists.
		long id = -1;
		try (Cursor cursor = dm.query(new DownloadManager.Query())) {
			while (cursor.moveToNext()) {
				id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
			}
		}
		return shadowOf(dm).getRequest(id);
	}

	/** The system's download service reports a new status of the last download. */
	private void report(int status) {
		shadowOf(lastRequest()).setStatus(status);
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<JSONObject> unityMessages() throws Exception {
		List<JSONObject> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Any UnityPlayer line without the prefix fails the test.
			assertTrue(item.msg, item.msg.startsWith(UNITY_PREFIX));
			sent.add(new JSONObject(item.msg.substring(UNITY_PREFIX.length())));
		}
		return sent;
	}
}
