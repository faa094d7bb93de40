/*
 * Stand-in for the Momo game SDK's friend filter (com.talvetra.gamesdk.util.MDKAuthType): friends
 * who have authorized this game, those who have not, or all.
 */
package com.talvetra.gamesdk.util;

public enum MDKAuthType {
    All, Authorized, Unauthorized;

    /** 1 is Unauthorized, 2 Authorized, any other number All. */
    public static MDKAuthType getAuthType(int type) {
        if (type == 1)
            return Unauthorized;
        if (type == 2)
            return Authorized;
        return All;
    }
}
