/*
 * Tests PluginManager under Robolectric by putting the two test plugin classes into the shadowed
 * dex listing and starting the platform with startPlatform. Each test then checks what reached the
 * plugins and the listener, and what the plugin server, ShareSDK and share classes logged through
 * ShadowLog. RecordingPlugin's static list records plugin calls, and the callbacks list records
 * listener calls. setUp clears the plugin list and seeds the listing, and tearDown empties the
 * listing again, so a test sees only the classes it added itself.
 */
package com.renvanex.platform.plugin;

import static com.renvanex.platform.plugin.PlatformTestSupport.awaitPluginPass;
import static com.renvanex.platform.plugin.PlatformTestSupport.resetPluginManager;
import static com.renvanex.platform.plugin.PlatformTestSupport.startPlatform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.sharesdk.SharesdkInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.PluginServer;

import host.ShadowAppDexFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /** A platform feature plugin with results: kept without asking the server; records what reaches it. */
    public static class RecordingPlugin extends PluginImpl implements FeaturePlugin {
        /**
         * Static, so every instance and every test share it, which is why setUp clears it.
         * UnlistedPlugin also writes "unlisted init" here, so an exact list with no such entry
         * shows the unlisted plugin was never initialised.
         */
        static final List<String> calls = new ArrayList<String>();

        public void init(Context context) { calls.add("init"); }
        public void onLogined() { calls.add("onLogined"); }
        public void onResume() { calls.add("onResume"); }
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onRelease() { calls.add("onRelease"); }
        public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        public void onStart() { calls.add("onStart"); }

        public String callFunctionWithResult(String functionName, String... args) {
            // For "echo" the arguments are joined with commas, e.g. ("echo", "a", "b") gives
            // "a,b"; any other function name gives null.
            return "echo".equals(functionName) ? TextUtils.join(",", args) : null;
        }
    }

    /** A plugin the server does not know, so it is disabled. */
    public static class UnlistedPlugin implements ExtendPlugin {
        public void init(Context context) { RecordingPlugin.calls.add("unlisted init"); }
        public void onLogined() { }
        public void onResume() { }
        public void onPause() { }
        public void onStop() { }
        public void onRelease() { }
        public void onNewIntent(Intent intent) { }
        public void onStart() { }
        public void callFunction(String functionName) { }
        public void callFunction(String functionName, String[] functionParams) { }
        /**
         * It claims "unlisted_fn", yet the test expects PluginManager to report that function
         * unsupported, which shows a disabled plugin is not asked.
         */
        public boolean isSupportFunction(String functionName) { return "unlisted_fn".equals(functionName); }
    }

    /**
     * Each listener call is stored as "code data", e.g. "801 " followed by the data text, so whole
     * sequences can be compared.
     */
    private final List<String> callbacks = new ArrayList<String>();
    private final PlatformSdkListener listener = new PlatformSdkListener() {
        public void onCallBack(int code, String data) { callbacks.add(code + " " + data); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        RecordingPlugin.calls.clear();
        // The manager then finds both test classes as if the app held them, next to the app's own
        // classes.
        ShadowAppDexFile.setTestEntries(RecordingPlugin.class, UnlistedPlugin.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // With no arguments the extra entries are emptied, so a later test lists only the app's
        // classes unless it adds its own.
        ShadowAppDexFile.setTestEntries();
    }

    /**
     * Counts the messages under the tag that start with the prefix; the tests use it for status
     * requests and ShareSDK inits.
     */
    private static int logs(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) n++;
        }
        return n;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // An empty log for the tag makes this get(-1), which throws.
        return items.get(items.size() - 1).msg;
    }

    @Test
    public void startFindsPluginsKeepsEnabledOnesAndFansOut() throws Exception {
        startPlatform(activity, listener);

        // The newest status request must name ShareSDK's interface and the unlisted plugin but not
        // RecordingPlugin, which is kept without the server.
        String asked = lastLog("PluginServer");
        assertTrue(asked, asked.startsWith("status") && asked.contains(SharesdkInterface.class.getName())
                && asked.contains(UnlistedPlugin.class.getName()) && !asked.contains(RecordingPlugin.class.getName()));
        assertEquals(1, logs("ShareSDK", "initSDK"));
        assertTrue(PluginManager.isSupportFunction(SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE));
        assertFalse(PluginManager.isSupportFunction("unlisted_fn"));

        // The assertion below expects exactly this order after "init", so the manager must forward
        // each lifecycle call to the plugin as it is made.
        PluginManager.onStart();
        PluginManager.onResume();
        PluginManager.onPause();
        PluginManager.onNewIntent(new Intent());
        PluginManager.onLogined();
        PluginManager.onStop();
        PluginManager.onRelease();
        assertEquals(Arrays.asList("init", "onStart", "onResume", "onPause", "onNewIntent", "onLogined", "onStop",
                "onRelease"), RecordingPlugin.calls);
        assertEquals("a,b", PluginManager.callFunctionWithResult("echo", "a", "b"));
        assertNull(PluginManager.callFunctionWithResult("other"));

        // a second start only checks the kept status again
        PluginManager.init(activity);
        // Still one status request, so the repeated init sends none, but ShareSDK is initialised
        // again and RecordingPlugin receives a fresh init.
        assertEquals(1, logs("PluginServer", "status"));
        assertEquals(2, logs("ShareSDK", "initSDK"));
        assertEquals("init", RecordingPlugin.calls.get(RecordingPlugin.calls.size() - 1));
    }

    @Test
    public void programFindsItsOwnPluginsOnly() throws Exception {
        // With no test entries only the app's classes are listed, so the request names ShareSDK's
        // interface alone as a one-item JSON array.
        ShadowAppDexFile.setTestEntries();
        startPlatform(activity, listener);
        assertEquals("status [\"" + SharesdkInterface.class.getName() + "\"]", lastLog("PluginServer"));
    }

    @Test
    public void keptStatusStartsPluginsBeforeTheServerAnswers() throws Exception {
        startPlatform(activity, listener);
        // After the reset, init starts ShareSDK a second time before awaitPluginPass lets the
        // server's answer arrive. That answer logs a second status request but no third initSDK.
        resetPluginManager();

        PluginManager.init(activity);
        assertEquals(2, logs("ShareSDK", "initSDK"));
        awaitPluginPass();
        assertEquals(2, logs("PluginServer", "status"));
        assertEquals(2, logs("ShareSDK", "initSDK"));
    }

    @Test
    public void unreachableServerStartsNoPlugin() throws Exception {
        resetPluginManager();
        // The finally restarts the server even if init or the wait throws, so later tests can
        // still reach it.
        PluginServer.stop();
        try {
            PlatformSdk.init(activity, listener);
            awaitPluginPass();
        } finally {
            PluginServer.start(activity);
        }
        // The failed request is logged once with -2, and no ShareSDK init and no plugin call
        // follow it.
        assertEquals(1, logs("ActionRequest", "plugin status request failed: -2"));
        assertEquals(0, logs("ShareSDK", "initSDK"));
        assertTrue(RecordingPlugin.calls.isEmpty());
    }

    @Test
    public void shareSdkPluginShares() throws Exception {
        startPlatform(activity, listener);
        File image = new File(activity.getCacheDir(), "shot.png");
        // An 80x60 PNG that serves as the real image path in the share and compress calls.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", image);

        // The eight strings fill title, titleUrl, text, imageUrl, url, comment, site and siteUrl
        // in that order, as the OnekeyShare log shows.
        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE,
                new String[] {"T", "http://t", "X", "http://img", "http://u", "C", "S", "http://s"});
        assertEquals("show {title=T, titleUrl=http://t, text=X, imageUrl=http://img, url=http://u, comment=C, site=S,"
                + " siteUrl=http://s} sso disabled", lastLog("OnekeyShare"));

        String wx = SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE_WX;
        // The argument set ending in "1" logs a Wechat share and the set ending in "2" a
        // WechatMoments share. The set ending in "3" logs no share, so the count stays 2, and it
        // makes no callback.
        PluginManager.callFunction(wx, new String[] {"1", "T", "X", "", "", "1"});
        assertTrue(lastLog("Platform").startsWith("share Wechat "));
        PluginManager.callFunction(wx, new String[] {"3", "T", "X", image.getPath(), "http://u", "2"});
        assertTrue(lastLog("Platform").startsWith("share WechatMoments "));
        PluginManager.callFunction(wx, new String[] {"1", "T", "X", "", "", "3"});
        assertEquals(2, logs("Platform", "share"));
        assertTrue(callbacks.isEmpty());
        // This call makes the first callback, the 802 Wechat failure, followed by the QQ and QZone
        // results in call order.
        PluginManager.callFunction(wx, new String[] {"5", "", "", "", "", "1"});

        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE_QQ,
                new String[] {"3", "T", "X", image.getPath(), "http://u"});
        // A missing image file gives the 802 QQ failure and the toast that is checked below.
        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE_QQ,
                new String[] {"2", "T", "X", "/no/such.png", "http://u"});
        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_SHOW_SHARE_QZONE,
                new String[] {"1", "T", "X", "", "http://u", "S", "http://s"});
        assertEquals(Arrays.asList("802 微信分享发送失败", "801 QQ分享发送成功", "802 QQ分享发送失败", "801 QZone分享发送成功"),
                callbacks);
        // Runs the work queued on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("找不到目标图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSdkPluginCompressesImageFiles() throws Exception {
        startPlatform(activity, listener);
        File image = new File(activity.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", image);

        // A rate of 0.5 halves 80x60 to 40x30, and the width-height call then sets exactly 20x10.
        // Both calls rewrite the file in place.
        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_IMAGE_COMPRESS_RATE,
                new String[] {image.getPath(), "0.5"});
        assertImage(image, 40, 30);
        PluginManager.callFunction(SharesdkInterface.SHARESDK_FUNCTION_IMAGE_COMPRESS_W_H,
                new String[] {image.getPath(), "20", "10"});
        assertImage(image, 20, 10);
    }

    private static void assertImage(File file, int width, int height) throws Exception {
        FileInputStream in = new FileInputStream(file);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the compressed file is JPEG even though
        // it keeps the .png name.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        BufferedImage image = ImageIO.read(file);
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
