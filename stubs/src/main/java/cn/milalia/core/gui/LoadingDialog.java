// Stands in for the video-recorder SDK core's loading dialog (cn.milalia.core.gui.LoadingDialog).
package cn.milalia.core.gui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

public class LoadingDialog {

    /** a dialog showing a spinning progress bar, not cancelable */
    public static Dialog create(Context context) {
        Log.i("LoadingDialog", "create");
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
