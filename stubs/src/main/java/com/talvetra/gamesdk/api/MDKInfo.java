/*
 * Stand-in for the Momo game SDK's information queries (com.talvetra.gamesdk.api.MDKInfo): the
 * signed-in user, other users, friends, nearby players and users, groups. Answers are computed from
 * the data file for the signed-in account. With no session open each call sends the token
 * broadcast and throws MDKException.
 */
package com.talvetra.gamesdk.api;

import android.content.Context;
import android.util.Log;

import com.talvetra.gamesdk.bean.MDKGroup;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.bean.MDKUserPop;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.util.MDKZodiacType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MDKInfo {
    private static final String TAG = "MDKInfo";

    /** doSucess(signed-in user, token). */
    public void getPersonalInfo(Context context, HttpCallBack<MDKPersional> callBack) throws MDKException {
        Log.i(TAG, "getPersonalInfo");
        MomoService.requireSession(context);
        MomoService.succeed(callBack, MomoService.persional(context), MomoService.token(context));
    }

    /** The signed-in account's friends who have (Authorized) or have not (Unauthorized) authorized
     *  this game, or all of them, in the data file's order. */
    public void getFriendList(Context context, HttpCallBack<List<MDKUser>> callBack, MDKAuthType type)
            throws MDKException {
        Log.i(TAG, "getFriendList " + type);
        JSONObject friends = MomoService.account(MomoService.requireSession(context)).optJSONObject("friends");
        List<MDKUser> list = new ArrayList<MDKUser>();
        for (JSONObject user : MomoService.users()) {
            String auth = friends.optString(user.optString("id"), null);
            if (auth != null && (type == MDKAuthType.All || type.name().equalsIgnoreCase(auth)))
                list.add(new MDKUser(user));
        }
        MomoService.succeed(callBack, list);
    }

    /** The users with these ids, in the order asked; no id throws, an unknown id fails the call. */
    public void getUserList(Context context, HttpCallBack<List<MDKUser>> callBack, String... userIds)
            throws MDKException {
        Log.i(TAG, "getUserList " + (userIds == null ? null : String.join(",", userIds)));
        MomoService.requireSession(context);
        if (userIds == null || userIds.length == 0)
            throw new MDKException("用户ID为空");
        List<MDKUser> list = new ArrayList<MDKUser>();
        for (String id : userIds) {
            JSONObject user = MomoService.user(id);
            if (user == null) {
                MomoService.fail(callBack, "用户不存在: " + id, MomoService.ERROR_NOT_FOUND);
                return;
            }
            list.add(new MDKUser(user));
        }
        MomoService.succeed(callBack, list);
    }

    public void getUserInfo(Context context, HttpCallBack<MDKUser> callBack, String userId) throws MDKException {
        Log.i(TAG, "getUserInfo " + userId);
        MomoService.requireSession(context);
        JSONObject user = MomoService.user(userId);
        if (user == null)
            MomoService.fail(callBack, "用户不存在: " + userId, MomoService.ERROR_NOT_FOUND);
        else
            MomoService.succeed(callBack, new MDKUser(user));
    }

    /**
     * Nearby users who play this game (have a score), nearest first: of this sex (Unknown for
     * both), seen within time (null for any time), paged by start and count. The stand-in always
     * reads its data, so refresh changes nothing.
     */
    public void getNearbyPlayerList(Context context, HttpCallBack<List<MDKUser>> callBack, MDKSexType sex,
            MDKTimeType time, boolean refresh, int start, int count) throws MDKException {
        Log.i(TAG, "getNearbyPlayerList " + sex + " " + time + " " + refresh + " " + start + " " + count);
        String self = MomoService.requireSession(context);
        List<MDKUser> list = new ArrayList<MDKUser>();
        for (JSONObject user : nearby(self, sex, time == null ? 0 : time.getMinutes(), 0)) {
            if (user.has("score"))
                list.add(new MDKUser(user));
        }
        MomoService.succeed(callBack, MomoService.page(list, start, count));
    }

    /**
     * Nearby users, nearest first, filtered by sex (Unknown for both), zodiac and star sign (the
     * Unkonw/UNKONW values for any), age from minAge to maxAge, distance up to maxDistance metres
     * and seen within activeMinutes (0 for no bound on each of the last three), paged by start and
     * count; refresh changes nothing here.
     */
    public void getNearbyUserList(Context context, HttpCallBack<List<MDKUserPop>> callBack, MDKSexType sex,
            MDKZodiacType zodiac, MDKConstellationType constellation, int minAge, int maxAge, int maxDistance,
            int activeMinutes, int start, int count, boolean refresh) throws MDKException {
        Log.i(TAG, "getNearbyUserList " + sex + " " + zodiac + " " + constellation + " " + minAge + " " + maxAge
                + " " + maxDistance + " " + activeMinutes + " " + start + " " + count + " " + refresh);
        String self = MomoService.requireSession(context);
        List<MDKUserPop> list = new ArrayList<MDKUserPop>();
        for (JSONObject user : nearby(self, sex, activeMinutes, maxDistance)) {
            MDKUserPop pop = new MDKUserPop(user);
            if ((zodiac == MDKZodiacType.MDKZodiacTypeUnkonw || pop.getZodiac() == zodiac)
                    && (constellation == MDKConstellationType.UNKONW || pop.getConstellation() == constellation)
                    && pop.getAge() >= minAge && (maxAge <= 0 || pop.getAge() <= maxAge))
                list.add(pop);
        }
        MomoService.succeed(callBack, MomoService.page(list, start, count));
    }

    /** Users other than self with a distance, of this sex, seen within minutes and no farther than
     *  metres (0: no bound), nearest first. */
    private static List<JSONObject> nearby(String self, MDKSexType sex, int minutes, int metres) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject user : MomoService.users()) {
            if (user.has("distance") && !self.equals(user.optString("id"))
                    && (sex == MDKSexType.Unknown || new MDKUser(user).getSexType() == sex)
                    && (minutes <= 0 || user.optInt("activeMinutes") <= minutes)
                    && (metres <= 0 || user.optInt("distance") <= metres))
                list.add(user);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("distance"), b.optInt("distance"));
            }
        });
        return list;
    }

    public void getGroupInfo(Context context, HttpCallBack<MDKGroup> callBack, String groupId) throws MDKException {
        Log.i(TAG, "getGroupInfo " + groupId);
        MomoService.requireSession(context);
        JSONObject group = MomoService.group(groupId);
        if (group == null)
            MomoService.fail(callBack, "群组不存在: " + groupId, MomoService.ERROR_NOT_FOUND);
        else
            MomoService.succeed(callBack, new MDKGroup(group));
    }

    /** The groups the signed-in account is in. */
    public void getGroupList(Context context, HttpCallBack<List<MDKGroup>> callBack) throws MDKException {
        Log.i(TAG, "getGroupList");
        JSONArray ids = MomoService.account(MomoService.requireSession(context)).optJSONArray("groups");
        List<MDKGroup> list = new ArrayList<MDKGroup>();
        for (int i = 0; ids != null && i < ids.length(); i++)
            list.add(new MDKGroup(MomoService.group(ids.optString(i))));
        MomoService.succeed(callBack, list);
    }
}
