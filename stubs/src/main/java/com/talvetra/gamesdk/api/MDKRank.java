/*
 * Stand-in for the Momo game SDK's ranks and scores (com.talvetra.gamesdk.api.MDKRank). A rank
 * holds the users who play this game (those with a "score" in the data file), best score first,
 * paged by start and count; refresh changes nothing, as the stand-in always reads its data. With
 * no session open each call sends the token broadcast and throws MDKException.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKRankList;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MDKRank {
    private static final String TAG = "MDKRank";
    private static final int NEARBY = 0, AREA = 1, WORLD = 2, FRIEND = 3;

    /** The signed-in user and the players near the device. */
    public void getNearbyRankList(Context context, HttpCallBack<MDKRankList> callBack, int start, boolean refresh,
            int count) throws MDKException {
        Log.i(TAG, "getNearbyRankList " + start + " " + refresh + " " + count);
        rank(context, callBack, NEARBY, start, count);
    }

    /** The players in the signed-in user's city. */
    public void getAreaRankList(Context context, HttpCallBack<MDKRankList> callBack, int start, boolean refresh,
            int count) throws MDKException {
        Log.i(TAG, "getAreaRankList " + start + " " + refresh + " " + count);
        rank(context, callBack, AREA, start, count);
    }

    public void getWorldRankList(Context context, HttpCallBack<MDKRankList> callBack, int start, int count)
            throws MDKException {
        Log.i(TAG, "getWorldRankList " + start + " " + count);
        rank(context, callBack, WORLD, start, count);
    }

    /** The signed-in user and the friends (authorized or not) who play. */
    public void getFriendRankList(Context context, HttpCallBack<MDKRankList> callBack, int start, int count)
            throws MDKException {
        Log.i(TAG, "getFriendRankList " + start + " " + count);
        rank(context, callBack, FRIEND, start, count);
    }

    private void rank(Context context, HttpCallBack<MDKRankList> callBack, int kind, int start, int count)
            throws MDKException {
        String self = MomoService.requireSession(context);
        JSONObject me = MomoService.user(self);
        JSONObject friends = MomoService.account(self).optJSONObject("friends");
        List<JSONObject> players = new ArrayList<JSONObject>();
        for (JSONObject user : MomoService.users()) {
            String id = user.optString("id");
            boolean in = kind == WORLD || self.equals(id)
                    || kind == NEARBY && user.has("distance")
                    || kind == AREA && me.optString("city").equals(user.optString("city"))
                    || kind == FRIEND && friends.has(id);
            if (in && user.has("score"))
                players.add(user);
        }
        Collections.sort(players, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("score"), a.optInt("score"));
            }
        });
        List<MDKUser> users = new ArrayList<MDKUser>();
        for (JSONObject user : MomoService.page(players, start, count))
            users.add(new MDKUser(user));
        MomoService.succeed(callBack, new MDKRankList(users));
    }

    /** The user's scores under these keys (all of them when no key is given); keys the user has no
     *  score for are left out. An unknown user fails the call. */
    public void getScoreListWithUserID(Context context, HttpCallBack<Map<String, String>> callBack, String userId,
            String... keys) throws MDKException {
        Log.i(TAG, "getScoreListWithUserID " + userId + " " + (keys == null ? null : String.join(",", keys)));
        MomoService.requireSession(context);
        JSONObject user = MomoService.user(userId);
        if (user == null) {
            MomoService.fail(callBack, "用户不存在: " + userId, MomoService.ERROR_NOT_FOUND);
            return;
        }
        JSONObject scores = user.optJSONObject("scores");
        Map<String, String> result = new HashMap<String, String>();
        if (scores != null && (keys == null || keys.length == 0)) {
            for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
                String key = it.next();
                result.put(key, scores.optString(key));
            }
        } else if (scores != null) {
            for (String key : keys) {
                if (scores.has(key))
                    result.put(key, scores.optString(key));
            }
        }
        MomoService.succeed(callBack, result);
    }
}
