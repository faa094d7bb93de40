/*
 * Stand-in for the Momo game SDK's signed-in user bean (com.talvetra.gamesdk.bean.MDKPersional).
 */
package com.talvetra.gamesdk.bean;

import org.json.JSONObject;

public class MDKPersional extends MDKUser {
    public MDKPersional(JSONObject data) {
        super(data);
    }

    public String getBirthday() {
        return data.optString("birthday");
    }
}
