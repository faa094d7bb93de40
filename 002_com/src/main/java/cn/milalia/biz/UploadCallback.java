/*
 * Relays upload events for one UploadingVideo. Progress is saved and announced, and a stop request
 * is handed to the upload through the shared extra map. Success marks the video uploaded, and
 * failure goes to the video's own error handling.
 */
package cn.milalia.biz;

import android.content.Context;
import android.widget.Toast;

import cn.milalia.recorder.FLog;

import com.mob.tools.utils.R;

import java.util.HashMap;

class UploadCallback extends ActionCallback {
    
    final UploadingVideo owner;
    final boolean deleteAfterUpload;
    final Context context;
    final HashMap extra;

    UploadCallback(UploadingVideo owner, Context ctx, boolean deleteAfterUpload,
                          Context context, HashMap extra) {
        super(ctx);
        this.owner = owner;
        this.deleteAfterUpload = deleteAfterUpload;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public void onProgress(int progress) {
        // Only increases are kept: reports of 30, 20 and 40 store 30 and then 40, so a late lower
        // value never moves progress back.
        if (owner.progress < progress) {
            owner.progress = progress;
            owner.save();
            if (owner.updateListener != null) {
                owner.updateListener.onUpdate(owner);
            }
        }

        if (owner.stopRequested) {
            // Cleared at once, so each stop request is consumed by a single progress callback.
            owner.stopRequested = false;
            extra.put("stop", true);
        }
    }

    @Override
    public void onSuccess(Object res) {
        if (deleteAfterUpload) {
            owner.delete();
        } else {
            UploadingVideo.uploadingVideos.remove(owner.getId());
        }

        owner.uploaded = true;
        Toast.makeText(context, R.getStringRes(context, "srec_video_uploaded"), Toast.LENGTH_SHORT).show();
        if (owner.updateListener != null) {
            owner.updateListener.onUpdate(owner);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        FLog.getInstance().w(t);
        owner.handleUploadError(context, t, deleteAfterUpload);
    }

}
