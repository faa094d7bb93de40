/*
 * Exercises the recorded-video library, its upload and its share through Robolectric, against an
 * UploadServer started in each setUp. setUp writes a JSON library of three videos and their files
 * into the app's files folder. Each test then finds a video, uploads or shares it, and checks the
 * server's stored bytes and titles, the toasts, dialogs and logs. Uploads finish off the calling
 * thread, so await polls a condition while idling the main looper, which lets posted progress
 * updates and toasts run. The upload helper records progress into the shared list and can inject a
 * server-side fault at the first progress.
 */
package cn.milalia.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.server.UploadServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 28 to 30: the recorded-video library, upload and share, as the Unity game calls them. */
@RunWith(RobolectricTestRunner.class)
public class UploadingVideoTest {

    private Application app;
    private Activity activity;
    /**
     * Started fresh in each setUp; tests reach into it to forget an offset, expire tokens, change
     * the token lifetime or read what it stored.
     */
    private UploadServer server;
    private byte[] video1;
    /**
     * Each distinct positive progress value seen by the upload helper's listener, in order; tests
     * compare it with the expected steps.
     */
    private final List<Integer> progress = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication(); // its start hands itself to ServerApi and VideoInfoBase
        // The collection is static, so without this a video registered by an earlier test could
        // still be found here.
        UploadingVideo.uploadingVideos.clear();
        server = UploadServer.start(app);
        server.setTokenLifetime(-1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi by default, so startUpload goes ahead without the mobile-network dialog that
        // mobileNetworkAsksFirst checks.
        network(ConnectivityManager.TYPE_WIFI, 0);
        video1 = new byte[150000]; // three parts
        new Random(1).nextBytes(video1);
        // Video 2 has the largest time, 300, so getLatest picks it; its blank name and video 3's
        // missing name and label drive the share-title fallbacks.
        JSONArray library = new JSONArray()
                .put(video(1, 100, "first", "boss fight", "key1", video1))
                .put(video(2, 300, "  ", "arena", "key2", new byte[10]))
                .put(video(3, 200, null, null, "key3", new byte[10]));
        Files.write(new File(app.getFilesDir(), "recorded_videos.json").toPath(), library.toString().getBytes("UTF-8"));
    }

    /**
     * Writes data to rec/video<id>.mp4 under the files folder and returns an entry pointing there;
     * fileKey is the name the server's storedVideo and the cache path uploadings/<key>.mp4 use.
     */
    private JSONObject video(long id, long time, String name, String label, String key, byte[] data) throws Exception {
        File file = new File(app.getFilesDir(), "rec/video" + id + ".mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return new JSONObject().put("id", id).put("time", time).put("name", name).put("label", label)
                .put("path", file.getPath()).put("fileKey", key).put("meta", "{\"game\":1}");
    }

    /**
     * A negative type clears the active network, so uploads see no connection; otherwise a
     * connected network of the given type and subtype is reported.
     */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Gives up after 20 seconds with "timed out" instead of hanging; each pass runs the main
     * looper's pending tasks, then sleeps 5 ms.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * True when any log line under the tag contains the text; tests use it to see which
     * server-side path an upload took.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** starts the upload of video 1, runs action at its first progress, waits till it is no longer registered */
    private UploadingVideo upload(boolean deleteAfterUpload, Runnable atFirstProgress) throws Exception {
        final UploadingVideo video = UploadingVideo.findById(1);
        video.updateListener = new VideoInfoBase.UpdateListener() {
            public void onUpdate(VideoInfoBase v) {
                // Progress is still empty only before the first positive value is recorded, so the
                // fault action runs once, before that value is added.
                if (v.progress > 0 && progress.isEmpty() && atFirstProgress != null) {
                    atFirstProgress.run();
                }
                // Repeated updates with the same percentage are recorded once.
                if (v.progress > 0 && (progress.isEmpty() || progress.get(progress.size() - 1) != v.progress)) {
                    progress.add(v.progress);
                }
            }
        };
        video.startUpload(activity, deleteAfterUpload);
        // The listener was set on this instance, so the same instance must stay the one findById
        // returns while it uploads.
        assertSame(video, UploadingVideo.findById(1));
        // Unregistering happens once the upload has ended, whether it succeeded, failed or
        // stopped.
        await(() -> !video.isRegistered());
        return video;
    }

    @Test
    public void libraryListsFindsAndPicksTheLatest() {
        List<UploadingVideo> all = UploadingVideo.listAll();
        assertEquals(3, all.size());
        // listAll keeps the file's order, so the first entry is video 1.
        assertEquals("first", all.get(0).getName());
        assertEquals(2, UploadingVideo.getLatest().getId());
        assertEquals("boss fight", UploadingVideo.findById(1).getLabel());
        assertNull(UploadingVideo.findById(99));
    }

    @Test
    public void uploadSendsThePartsWithProgressAndKeepsTheVideo() throws Exception {
        UploadingVideo video = upload(false, null);
        assertTrue(video.isUploaded());
        assertEquals("视频已上传", ShadowToast.getTextOfLatestToast());
        // 150000 bytes go up in three parts, and progress is reported after each, ending at 100.
        assertEquals(List.of(43, 87, 100), progress);
        assertArrayEquals(video1, Files.readAllBytes(server.storedVideo("key1").toPath()));
        UploadingVideo stored = UploadingVideo.findById(1);
        // Without delete, a finished upload moves the file into the cache folder under its fileKey
        // and the library entry points there.
        assertEquals(new File(app.getCacheDir(), "uploadings/key1.mp4").getPath(), stored.getPath());
        assertTrue(new File(stored.getPath()).exists());
        assertEquals(100, stored.progress);
    }

    @Test
    public void uploadWhereTheMoveFailsKeepsThePathAndUploads() throws Exception {
        // A directory sitting at the target path makes the move fail; the upload still succeeds
        // and the entry keeps its files-folder path.
        new File(app.getCacheDir(), "uploadings/key1.mp4").mkdirs(); // the move's target is taken
        assertTrue(upload(false, null).isUploaded());
        assertEquals(new File(app.getFilesDir(), "rec/video1.mp4").getPath(), UploadingVideo.findById(1).getPath());
    }

    @Test
    public void uploadWithDeleteAfterUploadDropsTheVideo() throws Exception {
        upload(true, null);
        assertNotNull(server.storedVideo("key1"));
        assertNull(UploadingVideo.findById(1));
        assertFalse(new File(app.getCacheDir(), "uploadings/key1.mp4").exists());
    }

    @Test
    public void noNetworkToastsAndUnregisters() throws Exception {
        // With no active network the check happens inside startUpload itself, so the toast and the
        // unregistered state are there without waiting.
        network(-1, 0);
        UploadingVideo video = UploadingVideo.findById(1);
        video.startUpload(activity, false);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(video.isRegistered());
    }

    @Test
    public void mobileNetworkAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        UploadingVideo video = UploadingVideo.findById(2);
        video.startUpload(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前不在WiFi环境下，是否继续上传？", shadowOf(dialog).getMessage().toString());
        // Declining the Wi-Fi warning leaves the video unregistered; accepting it on the second
        // try registers and uploads it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isRegistered());

        video.startUpload(activity, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isRegistered());
        await(video::isUploaded);
        assertNotNull(server.storedVideo("key2"));
    }

    @Test
    public void lostOffsetStartsAgainFromTheBeginning() throws Exception {
        // The server loses key1's offset after the first part; the upload must start over from
        // byte zero and still store the whole file.
        UploadingVideo video = upload(false, () -> server.forget("key1"));
        assertTrue(video.isUploaded());
        assertArrayEquals(video1, Files.readAllBytes(server.storedVideo("key1").toPath()));
        assertTrue(logged("UploadServer", "offset not found"));
    }

    @Test
    public void expiredTokenSignsInAgainOnce() throws Exception {
        // Tokens expire after the first part; one fresh sign-in lets the upload finish.
        UploadingVideo video = upload(false, () -> server.expireTokens());
        assertTrue(video.isUploaded());
        assertTrue(logged("UploadServer", "token expired"));

        server.setTokenLifetime(0); // every token has expired when it is used: the second 402 fails
        // Cleared so the list holds only the second run's values.
        progress.clear();
        UploadingVideo again = upload(false, null);
        assertFalse(again.isUploaded());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestStopStopsWithoutToast() throws Exception {
        // Stopping at the first progress leaves only 43 recorded, stores nothing on the server,
        // and shows no toast.
        UploadingVideo video = upload(false, () -> UploadingVideo.findById(1).requestStop());
        await(() -> logged("FLog", "network is stopped"));
        assertFalse(video.isUploaded());
        assertFalse(video.isRegistered());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(List.of(43), progress);
        assertNull(server.storedVideo("key1"));
    }

    @Test
    public void shareTitleComesFromArgumentNameLabelThenResource() {
        UploadingVideo video = UploadingVideo.findById(1);
        // The argument wins when it is non-blank, trimmed; otherwise the name, then the label,
        // then the resource string; video 2's name is only spaces, so its label "arena" is used.
        assertEquals("mine", video.resolveShareTitle("  mine "));
        assertEquals("first", video.resolveShareTitle(" "));
        assertEquals("arena", UploadingVideo.findById(2).resolveShareTitle(null));
        assertEquals("分享一段游戏视频", UploadingVideo.findById(3).resolveShareTitle(null));
    }

    @Test
    public void shareUploadsWithTitleThenOnlyRunsTheCallback() throws Exception {
        final int[] ran = new int[1];
        UploadingVideo video = UploadingVideo.findById(3);
        // A loading dialog stays up while the video uploads with the resolved title, then closes
        // before the callback runs.
        video.shareVideo(activity, null, () -> ran[0]++);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> ran[0] == 1);
        assertFalse(loading.isShowing());
        assertEquals("分享一段游戏视频", server.sharedTitle("video3"));
        assertEquals("分享一段游戏视频", UploadingVideo.findById(3).getTitle());

        // Already shared, the video runs the callback at once, with no wait, and the server keeps
        // the first title instead of "other".
        UploadingVideo.findById(3).shareVideo(activity, "other", () -> ran[0]++);
        assertEquals(2, ran[0]);
        assertEquals("分享一段游戏视频", server.sharedTitle("video3"));
    }

    @Test
    public void failedShareClosesTheDialogWithToast() throws Exception {
        // A zero token lifetime makes the upload fail, so the share closes its dialog with the
        // failure toast and sets no title.
        server.setTokenLifetime(0);
        UploadingVideo video = UploadingVideo.findById(1);
        video.shareVideo(activity, "t", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertNull(UploadingVideo.findById(1).getTitle());
    }
}
