/*
 * Stand-in for the Momo game SDK's nearby-user bean (com.talvetra.gamesdk.bean.MDKUserPop).
 */
package com.talvetra.gamesdk.bean;

import org.json.JSONObject;

public class MDKUserPop extends MDKUser {
    public MDKUserPop(JSONObject data) {
        super(data);
    }
}
