/*
 * Stand-in for the Momo game SDK's group bean (com.talvetra.gamesdk.bean.MDKGroup), read from one
 * group entry of the stand-in's data file.
 */
package com.talvetra.gamesdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class MDKGroup {
    private final JSONObject data;

    /** data: {"id", "name", "level", "maxMembers", "members", "photos":[...], "owner", "distance":metres,
     *  "version"}. */
    public MDKGroup(JSONObject data) {
        this.data = data;
    }

    public String getGroupName() {
        return data.optString("name");
    }

    public int getGroupLevel() {
        return data.optInt("level");
    }

    public int getMaxMemberCount() {
        return data.optInt("maxMembers");
    }

    public int getMemberCount() {
        return data.optInt("members");
    }

    public JSONArray getSmallImageUrls() {
        JSONArray photos = data.optJSONArray("photos");
        return photos != null ? photos : new JSONArray();
    }

    public String getOwnerId() {
        return data.optString("owner");
    }

    /** Same form as MDKUser.getDistance. */
    public String getDistance() {
        if (!data.has("distance"))
            return null;
        int metres = data.optInt("distance");
        return metres < 1000 ? metres + "m" : String.format(Locale.US, "%.2fkm", metres / 1000.0);
    }

    public int getProfileVersion() {
        return data.optInt("version");
    }
}
