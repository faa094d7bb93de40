/*
 * Share callback for an UploadingVideo, with both hooks running on the main thread. On success it
 * stores and saves the title, dismisses any dialog and runs the optional onVideoUploaded task. On
 * failure it logs the error, dismisses the dialog and shows the srec_upload_failed toast.
 */
package cn.milalia.biz;

import android.content.Context;
import android.widget.Toast;

import cn.milalia.recorder.FLog;

import com.mob.tools.utils.R;

/** 分享视频的回调 */
class ShareCallback extends ActionCallback {

    final UploadingVideo owner;
    final Context context;
    final String title;
    final Runnable onVideoUploaded;

    ShareCallback(UploadingVideo owner, Context context, String title, Runnable onVideoUploaded) {
        super(context);
        this.owner = owner;
        this.context = context;
        this.title = title;
        this.onVideoUploaded = onVideoUploaded;
    }

    @Override
    public void onSuccess(Object res) {
        owner.title = title;
        owner.save();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (onVideoUploaded != null) {
            onVideoUploaded.run();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        FLog.getInstance().w(t);
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context, R.getStringRes(context, "srec_upload_failed"), Toast.LENGTH_SHORT).show();
    }

}
