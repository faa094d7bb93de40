/*
 * Checks the entry activity that receives replies from the WX SDK. A sign-in reply is resolved
 * through the manifest alias and handled when the activity is created; its error code and auth
 * code end up in MDKMomo's default result. A share reply becomes a WXSHARE_RESULT broadcast
 * instead. Any other reply, delivered to an entry that is already running, still sets the result.
 * In all three cases the activity is expected to be finishing after one reply.
 */
package com.elvivo.ro.momo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.talvetra.gamesdk.api.MDKMomo;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Builds the intent the SDK delivers, with the command type and error code as extras,
     * addressed straight to WXEntryActivity; callers add the auth code or retarget the intent.
     */
    private static Intent reply(int type, int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_COMMAND_TYPE, type).putExtra(IWXAPI.EXTRA_ERR_CODE, errCode);
    }

    // Job 15: WeChat's sign-in reply, sent to <package>.wxapi.WXEntryActivity, reaches the SDK's result; its share
    // reply a broadcast.
    @Test
    public void authReplySetsResultAndShareReplyBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        Intent fromWeChat = reply(ConstantsAPI.COMMAND_SENDAUTH, 0).putExtra(IWXAPI.EXTRA_AUTH_CODE, "0a1b2c")
                .setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
        // Resolving the package-relative name proves the manifest maps it to WXEntryActivity as an
        // alias, and exported lets another app start it.
        ActivityInfo entry = app.getPackageManager().resolveActivity(fromWeChat, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);
        assertTrue(entry.exported);
        WXEntryActivity auth = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // The expected form is the error code, two spaces, then the auth code, so errCode 0 with
        // code 0a1b2c gives this string.
        assertEquals("0  0a1b2c", MDKMomo.defaultMDKMomo().result);
        assertTrue(auth.isFinishing());

        WXEntryActivity share = Robolectric.buildActivity(WXEntryActivity.class,
                reply(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, -2)).setup().get();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is read, so broadcasts sent earlier in the same run do not
        // matter.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.WXSHARE_RESULT", result.getAction());
        assertEquals(-2, result.getIntExtra("code", 0));
        assertTrue(share.isFinishing());
    }

    @Test
    public void otherReplyToRunningEntryGivesNullCode() {
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup();
        // newIntent takes the running activity's new-intent path with a command type that is
        // neither sign-in nor share; with no auth code extra, the result is -4, two spaces, then
        // null.
        controller.newIntent(reply(5, -4));
        assertEquals("-4  null", MDKMomo.defaultMDKMomo().result);
        assertTrue(controller.get().isFinishing());
    }
}
