/*
 * Runs every launcher activity of the app headlessly and reports what it shows. main hands the
 * nested Launch test to JUnit and exits with 0 only when the run succeeded. Launch prepares the
 * device, then builds each activity that the package manager lists for MAIN/LAUNCHER in the app's
 * own package. For each activity it walks the visible view tree with describe, does the same for a
 * dialog that is still showing, and renders the screen to a PNG with snapshot.
 */
package com.pelrotia.game.mmzb2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on the command line: Robolectric runs only through its JUnit runner, so this
 * main drives the runner. It sets up a device that meets dpsg4android's minimum, brings up the
 * local server replacements, starts the Application and each launcher activity as the system does,
 * prints what each shows and writes a PNG of each screen under target/.
 */
public class LauncherMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Launch.class);
        for (Failure f : r.getFailures()) System.out.println("LAUNCH failure: " + f.getTrace());
        System.out.println("LAUNCH ok=" + r.wasSuccessful());
        // The exit status lets a calling script tell success from failure, and System.exit ends
        // the JVM even if threads started during the run are still alive.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Robolectric draw with real graphics code, so the Canvas in
     * snapshot produces actual pixels in the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        @SuppressWarnings("unchecked")
        public void launch() throws Exception {
            Context ctx = RuntimeEnvironment.getApplication();
            System.out.println("LAUNCH application " + ctx.getClass().getName());
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // The 512L literal keeps the arithmetic in long: 2048 * 1024 * 1024 is 2,147,483,648,
            // one more than Integer.MAX_VALUE, so in int it would overflow.
            mi.availMem = 512L * 1024 * 1024;
            mi.totalMem = 2048L * 1024 * 1024;
            // Set before the servers start and the activities are built, so any memory check made
            // during startup already sees these figures.
            shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
            cn.milalia.server.UploadServer.start(ctx);
            localserver.PluginServer.start(ctx);

            // With setPackage the query returns only this app's activities; if the list is empty
            // the loop does nothing, no PNG is written and the run still passes.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> launchers = ctx.getPackageManager().queryIntentActivities(main, 0);
            // The output directory can be changed with -Dlaunch.out; if mkdirs fails, the
            // FileOutputStream in snapshot throws and the run fails.
            File out = new File(System.getProperty("launch.out", "target/screens"));
            out.mkdirs();
            for (ResolveInfo ri : launchers) {
                String name = ri.activityInfo.name;
                // Copies the MAIN/LAUNCHER intent and aims it at this one activity, so it starts
                // with the same action and category as a launch from the home screen.
                Intent intent = new Intent(main).setClassName(ctx, name);
                // setup() takes the activity through create, start, resume and visible; a name
                // that cannot be loaded makes Class.forName throw and fails the run.
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
                // Runs the tasks posted to the main looper during startup, so views and dialogs
                // they add exist before they are described.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                System.out.println("LAUNCH started " + name + " title=" + a.getTitle());
                View root = a.getWindow().getDecorView();
                describe(root, "  ");
                // getLatestDialog returns the most recent dialog from the whole run; the isShowing
                // check skips one that has already been dismissed.
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    System.out.println("LAUNCH dialog:");
                    describe(d.getWindow().getDecorView(), "  ");
                }
                File png = new File(out, a.getClass().getSimpleName() + ".png");
                snapshot(root, png);
                System.out.println("LAUNCH screen " + png.getPath());
            }
            // dpsg4android put in its crash uploader for the whole JVM; the run ends without it
            Thread.setDefaultUncaughtExceptionHandler(null);
        }

        /**
         * Prints depth first, one line per view with its class, its laid-out size and any TextView
         * text, and adds two spaces of indent per level; a view that is not VISIBLE is skipped
         * together with its whole subtree.
         */
        private static void describe(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), indent + "  ");
            }
        }

        private static void snapshot(View root, File png) throws Exception {
            int w = root.getResources().getDisplayMetrics().widthPixels;
            int h = root.getResources().getDisplayMetrics().heightPixels;
            // EXACTLY forces the root to the display's full pixel size, so a 480x800 display gives
            // a 480x800 image whatever the views would otherwise ask for.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // try-with-resources closes the stream even if compress throws; for PNG the quality
            // value of 100 has no effect because the format is lossless.
            try (FileOutputStream fo = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
            }
        }
    }
}
