/*
 * Stand-in for the Momo game SDK's user bean (com.talvetra.gamesdk.bean.MDKUser), read from one
 * user entry of the stand-in's data file (stubs/src/main/resources/com/talvetra/gamesdk/momo-data.json).
 * Age, star sign and zodiac come from the birthday; a user without "distance" is not nearby.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.util.MDKVipType;
import com.talvetra.gamesdk.util.MDKZodiacType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

public class MDKUser {
    protected final JSONObject data;

    /** data: {"id", "name", "photo", "photos":[...], "sex":"M"/"F", "birthday":"yyyy-MM-dd", "sign",
     *  "city", "regTime", "type":MDKUserType name, "vip":MDKVipType name, "distance":metres,
     *  "activeMinutes":minutes since last seen, "score":rank score}; missing fields read as empty. */
    public MDKUser(JSONObject data) {
        this.data = data;
    }

    public String getUserId() {
        return data.has("id") ? data.optString("id") : null;
    }

    public String getName() {
        return data.optString("name");
    }

    public String getPhoto() {
        return data.optString("photo");
    }

    /** The small photos, as the JSON array they are kept in. */
    public JSONArray getSmallPhotoUrls() {
        JSONArray photos = data.optJSONArray("photos");
        return photos != null ? photos : new JSONArray();
    }

    public MDKSexType getSexType() {
        return MDKSexType.getSexType(data.optString("sex"));
    }

    public MDKUserType getUserType() {
        return MDKUserType.valueOf(data.optString("type", MDKUserType.MDKUNormal.name()));
    }

    public MDKVipType getMomoVipLevel() {
        return MDKVipType.valueOf(data.optString("vip", MDKVipType.Non.name()));
    }

    public String getSign() {
        return data.optString("sign");
    }

    public String getCity() {
        return data.optString("city");
    }

    public String getRegTimeString() {
        return data.optString("regTime");
    }

    /** "850m" under a kilometre, else "1.25km"; null for a user who is not nearby. */
    public String getDistance() {
        if (!data.has("distance"))
            return null;
        int metres = data.optInt("distance");
        return metres < 1000 ? metres + "m" : String.format(Locale.US, "%.2fkm", metres / 1000.0);
    }

    /** Whole years since the birthday, 0 when it is unknown. */
    public int getAge() {
        int[] birth = birthday();
        if (birth == null)
            return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < birth[1] || month == birth[1] && now.get(Calendar.DAY_OF_MONTH) < birth[2])
            age--;
        return age;
    }

    public MDKConstellationType getConstellation() {
        int[] birth = birthday();
        return birth == null ? MDKConstellationType.UNKONW : MDKConstellationType.of(birth[1], birth[2]);
    }

    public MDKZodiacType getZodiac() {
        int[] birth = birthday();
        return birth == null ? MDKZodiacType.MDKZodiacTypeUnkonw : MDKZodiacType.of(birth[0]);
    }

    public int getScore() {
        return data.optInt("score");
    }

    /** Year, month, day of the birthday, or null. */
    protected int[] birthday() {
        String[] parts = data.optString("birthday").split("-");
        if (parts.length != 3)
            return null;
        try {
            return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
