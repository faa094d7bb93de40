/*
 * Handler callback that restarts an UploadingVideo's upload from the beginning. It resets the
 * owner's progress to 0, saves it, then calls doUpload with the stored context and delete flag.
 */
package cn.milalia.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/** 服务器找不到上传的偏移量时，从头重新上传 */
class OffsetNotFoundCallback implements Handler.Callback {

    final UploadingVideo owner;
    final Context context;
    final boolean deleteAfterUpload;

    OffsetNotFoundCallback(UploadingVideo owner, Context context, boolean deleteAfterUpload) {
        this.owner = owner;
        this.context = context;
        this.deleteAfterUpload = deleteAfterUpload;
    }

    @Override
    public boolean handleMessage(Message msg) {
        owner.progress = 0;
        owner.save();
        owner.doUpload(context, deleteAfterUpload);
        return false;
    }

}
