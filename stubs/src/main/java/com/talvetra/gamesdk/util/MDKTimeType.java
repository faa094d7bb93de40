/*
 * Stand-in for the Momo game SDK's "active within" filter (com.talvetra.gamesdk.util.MDKTimeType).
 */
package com.talvetra.gamesdk.util;

public enum MDKTimeType {
    MINUTE_15(15), HOUR_1(60), DAY_1(24 * 60), DAY_3(3 * 24 * 60);

    private final int minutes;

    MDKTimeType(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    /** 0 to 3 in the order above; any other number is null, which sets no time limit. */
    public static MDKTimeType getTimeType(int type) {
        MDKTimeType[] all = values();
        return type >= 0 && type < all.length ? all[type] : null;
    }
}
