/*
 * Wraps a stored video record with upload and share actions. A static map holds the instances
 * whose upload is underway, keyed by id. The lookup methods prefer those live objects over fresh
 * copies from queryAll, so callers see current progress and flags. startUpload registers the
 * video, checks the network, may ask before using mobile data, moves the file into the upload
 * cache and hands it to ServerApi with an UploadCallback. Success, stop, delete and most failures
 * take it out of the map and notify updateListener.
 */
package cn.milalia.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.milalia.core.biz.UploadOffsetNotFoundException;
import cn.milalia.core.biz.VideoInfoBase;
import cn.milalia.core.gui.LoadingDialog;

import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.R;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** 上传的视频 */
public class UploadingVideo extends VideoInfoBase {

    /**
     * Registry of videos with an upload underway; isRegistered reports whether an entry exists.
     * Entries are added only by startUpload and removed through unregisterAndNotify, delete or a
     * successful upload.
     */
    static final HashMap<Long, UploadingVideo> uploadingVideos
            = new HashMap<Long, UploadingVideo>();

    boolean uploaded;
    /**
     * Set by requestStop and cleared by UploadCallback.onProgress, which turns it into the
     * upload's stop flag.
     */
    boolean stopRequested;

    public static UploadingVideo findById(long id) {
        ArrayList<VideoInfoBase> videos = queryAll();

        // queryAll runs even when the map holds the id. A map entry wins, so the live upload
        // object is returned; otherwise the result is a new, unregistered copy, or null.
        if (!uploadingVideos.containsKey(id)) {
            for (VideoInfoBase info : videos) {
                if (info.getId() == id) {
                    UploadingVideo video = new UploadingVideo();
                    info.copyTo(video);
                    return video;
                }
            }

            return null;
        }

        return uploadingVideos.get(id);
    }

    public static ArrayList<UploadingVideo> listAll() {
        ArrayList<VideoInfoBase> videos = queryAll();
        ArrayList<UploadingVideo> allVideos = new ArrayList<UploadingVideo>();
        for (VideoInfoBase info : videos) {
            UploadingVideo video = new UploadingVideo();
            info.copyTo(video);
            if (uploadingVideos.containsKey(video.getId())) {
                video = uploadingVideos.get(video.getId());
            }
            allVideos.add(video);
        }
        return allVideos;
    }

    public static UploadingVideo getLatest() {
        ArrayList<UploadingVideo> videos = listAll();
        if (videos.size() > 0) {
            UploadingVideo latest = videos.get(0);
            for (UploadingVideo video : videos) {
                // The strict comparison keeps the earlier list element when times are equal.
                latest = video.getTime() > latest.getTime() ? video : latest;
            }
            return latest;
        }
        return null;
    }

    final void uploadWithNetworkCheck(final Context context, final boolean deleteAfterUpload) {
        String networkType = DeviceHelper.getInstance(context).getNetworkType();
        // With no network the video is unregistered and listeners are notified, which undoes the
        // registration done by startUpload.
        if (networkType == null || "none".equals(networkType)) {
            Toast.makeText(context, R.getStringRes(context,
                    "srec_network_disconnected"), Toast.LENGTH_SHORT).show();
            unregisterAndNotify();
            return;
        }

        // Uploads without asking when mobile upload is allowed or the type starts with none of 2G,
        // 3G or 4G; otherwise the user confirms through the dialog.
        if (ServerApi.isMobileUploadAllowed() || (networkType != null && !networkType.startsWith("4G") && !networkType.startsWith("3G") && !networkType.startsWith("2G"))) {
            doUpload(context, deleteAfterUpload);
            return;
        }

        final NetworkConfirmListener listener = new NetworkConfirmListener(this, context, deleteAfterUpload);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.getStringRes(context, "srec_you_are_not_in_wifi_envi"));
        builder.setPositiveButton(R.getStringRes(context, "srec_yes"), listener);
        builder.setNegativeButton(R.getStringRes(context, "srec_cancel"), listener);
        builder.show();
    }

    final void doUpload(Context context, boolean deleteAfterUpload) {
        final File srcFile = new File(getPath());
        String path = R.getCachePath(context, "uploadings");
        File destFile = new File(path, fileKey + ".mp4");
        // The file moves into the cache "uploadings" folder as fileKey plus ".mp4". The path and
        // the stored record change only if the rename succeeds; otherwise the upload reads the
        // original path.
        if (!destFile.getAbsolutePath().equals(getPath()) && srcFile.renameTo(destFile)) {
            setPath(destFile.getAbsolutePath());
            save();
        }

        // Shared with UploadCallback, which writes "stop" into it to halt this upload.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        UploadCallback callback = new UploadCallback(this, context, deleteAfterUpload, context, extra);
        ServerApi.uploadVideo(getPath(), meta, extra, callback);
    }

    void handleUploadError(Context context, Throwable t, boolean deleteAfterUpload) {
        if (t instanceof UploadOffsetNotFoundException) {
            // The offset case goes to OffsetNotFoundCallback through UIHandler with message 1 and
            // leaves the video registered.
            UIHandler.sendEmptyMessage(1, new OffsetNotFoundCallback(this, context, deleteAfterUpload));
        } else {
            // For this message neither the toast nor the unregistering happens; requestStop
            // already unregisters the video itself.
            if (!"network is stopped".equals(t.getMessage())) {
                // 客户端主动停止的时候不toast
                Toast.makeText(context, R.getStringRes(context, "srec_upload_failed"), Toast.LENGTH_SHORT).show();
                unregisterAndNotify();
            }
        }
    }

    final void unregisterAndNotify() {
        uploadingVideos.remove(getId());
        if (updateListener != null) {
            updateListener.onUpdate(this);
        }
    }

    /** 判断是否已注册，均未注册表明调用{@link #startUpload(Context, boolean)}还未执行 */
    public boolean isRegistered() {
        return uploadingVideos.containsKey(getId());
    }

    /** 判断是否已上传 */
    public boolean isUploaded() {
        return uploaded;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 拿到用于显示的分享标题
     * <p>
     * 获取方式为：
     * 先获取指定参数。
     * 再依次获取视频的名称和标签。
     * 最后获取资源中的默认标题。
     * @param shareTitle 指定参数，允许为null
     * @return 获取到的分享标题，都为空时返回空字符串
     */
    public String resolveShareTitle(String shareTitle) {
        // Only shareTitle is trimmed before it is returned. A name or label is returned as stored
        // once its trimmed form is non-empty, e.g. null, " " and "Clip " give "Clip ".
        String title = shareTitle != null ? shareTitle.trim() : null;
        String defaultTitle;
        int rid;
        if (TextUtils.isEmpty(title)) {
            defaultTitle = getName();
            if (defaultTitle != null && !TextUtils.isEmpty(defaultTitle.trim())) {
                title = defaultTitle;
            } else {
                defaultTitle = getLabel();
                if (defaultTitle != null && !TextUtils.isEmpty(defaultTitle.trim())) {
                    title = defaultTitle;
                } else {
                    rid = R.getStringRes(appContext, "srec_share_a_video_clip");
                    defaultTitle = appContext.getString(rid);
                    if (defaultTitle != null && !TextUtils.isEmpty(defaultTitle.trim())) {
                        title = defaultTitle;
                    } else {
                        title = "";
                    }
                }
            }
        }

        return title;
    }

    /**
     * 分享视频
     * @param context 分享时的上下文
     * @param shareTitle 分享时携带的标题。允许该值为null，这种情况下，将使用视频或资源中的标题
     * @param onVideoUploaded 视频文件已上传成功的回调。如果传null将不执行回调。
     */
    public void shareVideo(Context context, String shareTitle, Runnable onVideoUploaded) {
        // A non-empty stored title field skips the share request and only runs onVideoUploaded;
        // the local title below shadows this field.
        if (!TextUtils.isEmpty(title)) {
            if (onVideoUploaded != null) {
                onVideoUploaded.run();
            }
            return;
        }

        String title = resolveShareTitle(shareTitle);

        // 没有可用标题时不分享
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(context, R.getStringRes(context, "srec_share_a_video_clip"), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = LoadingDialog.create(context);
        dialog.show();

        ActionCallback callback = new ShareCallback(this, context, title, onVideoUploaded);
        callback.setDialog(dialog);
        ServerApi.shareVideo(getPath(), title, getExtra(), callback);
    }

    /** 开始上传视频 */
    public void startUpload(Context context, boolean deleteAfterUpload) {
        if (uploaded) {
            return;
        }
        // Registered before the network check, so isRegistered is true and the listener sees the
        // upload as started; the check may unregister the video again.
        uploadingVideos.put(getId(), this);
        if (updateListener != null) {
            updateListener.onUpdate(this);
        }
        uploadWithNetworkCheck(context, deleteAfterUpload);
    }

    @Override
    public void delete() {
        // Removing the entry first keeps lookups from returning a deleted video.
        uploadingVideos.remove(getId());
        super.delete();
    }

    /** request to stop an uploading video */
    public void requestStop() {
        if (isRegistered()) {
            // The flag is set only for a registered video. Either way the entry is removed and
            // listeners are notified, so isRegistered is false right after; the flag takes effect
            // on the next onProgress.
            this.stopRequested = true;
        }
        unregisterAndNotify();
    }

}
