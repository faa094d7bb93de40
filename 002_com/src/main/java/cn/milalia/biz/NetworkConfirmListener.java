/*
 * Dialog button handler for an UploadingVideo. The positive button starts the upload through
 * doUpload with the stored context and delete flag. Any other button calls unregisterAndNotify
 * instead.
 */
package cn.milalia.biz;

import android.content.Context;
import android.content.DialogInterface;

/** 非WiFi环境下确认上传的对话框按钮 */
class NetworkConfirmListener implements DialogInterface.OnClickListener {

    final UploadingVideo owner;
    final Context context;
    final boolean deleteAfterUpload;

    NetworkConfirmListener(UploadingVideo owner, Context context, boolean deleteAfterUpload) {
        this.owner = owner;
        this.context = context;
        this.deleteAfterUpload = deleteAfterUpload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            owner.doUpload(context, deleteAfterUpload);
        } else {
            owner.unregisterAndNotify();
        }
    }

}
