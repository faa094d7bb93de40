/*
 * Stands in for ShareSDK's one-key share screen: keeps what the setters are given and show logs
 * what the screen would show (tag OnekeyShare: "show <values>", plus "sso disabled" when
 * disableSSOWhenAuthorize was called).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

public class OnekeyShare {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    private boolean ssoDisabled;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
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

    public void setImageUrl(String imageUrl) {
        values.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        values.put("url", url);
    }

    public void setComment(String comment) {
        values.put("comment", comment);
    }

    public void setSite(String site) {
        values.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        values.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "show " + values + (ssoDisabled ? " sso disabled" : ""));
    }
}
