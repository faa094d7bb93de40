/*
 * Stand-in for the Momo game SDK's social operations (com.talvetra.gamesdk.api.MDKOperate):
 * feedback screen, friend requests and shares. The share service is a cloud service: a share the
 * data file can serve (known target, content given, picture file present) is logged under
 * "MDKOperate" and answered with doSucess(null); any other fails through the callback. With no
 * session open the calls that declare MDKException send the token broadcast and throw; share()
 * sends it and fails through the callback.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareObject;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

public class MDKOperate {
    private static final String TAG = "MDKOperate";

    /** The SDK's feedback page (action com.talvetra.gamesdk.FEEDBACK), with the game's screenshot
     *  path when the game gave a screenshot callback. */
    public Intent getFeedbackActivityIntent(Context context) {
        Log.i(TAG, "getFeedbackActivityIntent");
        ScreenShotCallback screen = MDKMomo.defaultMDKMomo().getScreenCallback();
        return new Intent("com.talvetra.gamesdk.FEEDBACK")
                .putExtra("appid", MDKMomo.defaultMDKMomo().getAppId())
                .putExtra("screenshot", screen == null ? null : screen.screenShotImagePath());
    }

    public void applyBeFriends(Context context, HttpCallBack<Object> callBack, String userId) throws MDKException {
        applyBeFriends(context, callBack, userId, "");
    }

    /** Sends a friend request with a message; fails for oneself, an unknown user or a friend. */
    public void applyBeFriends(Context context, HttpCallBack<Object> callBack, String userId, String message)
            throws MDKException {
        Log.i(TAG, "applyBeFriends " + userId + " " + message);
        String self = MomoService.requireSession(context);
        if (self.equals(userId))
            MomoService.fail(callBack, "不能添加自己为好友", MomoService.ERROR_REFUSED);
        else if (MomoService.user(userId) == null)
            MomoService.fail(callBack, "用户不存在: " + userId, MomoService.ERROR_NOT_FOUND);
        else if (MomoService.account(self).optJSONObject("friends").has(userId))
            MomoService.fail(callBack, "已经是好友", MomoService.ERROR_REFUSED);
        else
            MomoService.succeed(callBack, null);
    }

    /** Shares text to a group the signed-in account is in. */
    public void shareToGroup(Context context, HttpCallBack<Object> callBack, String groupId, String content,
            String scheme, String callBackId, String summary) throws MDKException {
        String self = MomoService.requireSession(context);
        JSONArray groups = MomoService.account(self).optJSONArray("groups");
        boolean member = false;
        for (int i = 0; groups != null && i < groups.length(); i++)
            member |= groups.optString(i).equals(groupId);
        shared(callBack, member ? null : "不在该群组: " + groupId, content, null,
                "shareToGroup " + groupId + " " + content + " " + scheme + " " + callBackId + " " + summary);
    }

    /** Shares text and a picture file to the signed-in account's feed. */
    public void shareToFeed(Context context, HttpCallBack<Object> callBack, String content, File picture,
            String scheme, String callBackId, String summary) throws MDKException {
        MomoService.requireSession(context);
        shared(callBack, null, content, picture,
                "shareToFeed " + content + " " + picture + " " + scheme + " " + callBackId + " " + summary);
    }

    /** Shares text to one of the signed-in account's friends. */
    public void shareToFriend(Context context, HttpCallBack<Object> callBack, String friendId, String content,
            String scheme, String callBackId, String summary) throws MDKException {
        String self = MomoService.requireSession(context);
        boolean friend = MomoService.account(self).optJSONObject("friends").has(friendId);
        shared(callBack, friend ? null : "不是好友: " + friendId, content, null,
                "shareToFriend " + friendId + " " + content + " " + scheme + " " + callBackId + " " + summary);
    }

    /** Shares text to another player of this game. */
    public void shareToPlayer(Context context, HttpCallBack<Object> callBack, String userId, String content,
            String scheme, String callBackId, String summary) throws MDKException {
        MomoService.requireSession(context);
        JSONObject user = MomoService.user(userId);
        shared(callBack, user != null && user.has("score") ? null : "不是本游戏玩家: " + userId, content, null,
                "shareToPlayer " + userId + " " + content + " " + scheme + " " + callBackId + " " + summary);
    }

    /** Shares a titled text with a picture file to the game's zone. */
    public void shareToGZone(Context context, HttpCallBack<Object> callBack, String title, String content,
            File picture, String scheme, String callBackId, String summary) throws MDKException {
        MomoService.requireSession(context);
        shared(callBack, StringUtils.isEmpty(title) ? "标题为空" : null, content, picture,
                "shareToGZone " + title + " " + content + " " + picture + " " + scheme + " " + callBackId + " "
                        + summary);
    }

    /** Shares a text or picture object; a picture share needs its bitmap, a text share its text. */
    public void share(MDKSocietyShareType type, MDKSocietyShareObject object, HttpCallBack<Object> callBack,
            Activity activity) {
        if (MomoService.requireSession(activity, callBack) == null)
            return;
        if (object instanceof MDKSocietyShareImageObject) {
            boolean picture = ((MDKSocietyShareImageObject) object).bitmapImage != null;
            shared(callBack, picture ? null : "图片为空", "picture", null, "share " + type + " picture " + object.content);
        } else {
            shared(callBack, null, object.content, null, "share " + type + " " + object.content);
        }
    }

    /** Answers a share: refused (when refusal is not null), empty content, a missing picture file,
     *  or done. */
    private static void shared(HttpCallBack<Object> callBack, String refusal, String content, File picture,
            String log) {
        if (refusal == null && StringUtils.isEmpty(content))
            refusal = "分享内容为空";
        if (refusal == null && picture != null && !picture.isFile())
            refusal = "图片不存在: " + picture;
        if (refusal != null) {
            MomoService.fail(callBack, refusal, MomoService.ERROR_REFUSED);
            return;
        }
        Log.i(TAG, log);
        MomoService.succeed(callBack, null);
    }
}
