/*
 * Stands in for ShareSDK's share platform. share logs what it is given (tag Platform:
 * "share <name> <params>") and answers the listener: onError when there is nothing to share (no
 * title, text, image or URL) or the image path does not exist, else onComplete with the shared
 * params. ShareParams keeps what its setters are given.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
        Log.i("Platform", "share " + name + " " + shared);
        Throwable error = null;
        String imagePath = (String) shared.get("imagePath");
        if (imagePath != null && !new File(imagePath).exists()) {
            error = new FileNotFoundException(imagePath);
        } else if (!has(shared, "title") && !has(shared, "text") && imagePath == null && !has(shared, "imageUrl")
                && !has(shared, "url") && !has(shared, "titleUrl")) {
            error = new IllegalArgumentException("nothing to share");
        }
        if (listener == null) {
            return;
        }
        // This stub never calls onCancel, whereas ShareSDK calls it when the user cancels the
        // share in the target app.
        if (error != null) {
            listener.onError(this, ACTION_SHARE, error);
        } else {
            listener.onComplete(this, ACTION_SHARE, shared);
        }
    }

    private static boolean has(HashMap<String, Object> values, String key) {
        Object value = values.get(key);
        return value != null && !TextUtils.isEmpty(value.toString());
    }

    public static class ShareParams {

        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
