/*
 * Stand-in for the Momo game SDK's star signs (com.talvetra.gamesdk.util.MDKConstellationType).
 * The order after UNKONW is the sign order from Aries, as the C++ game reads the ordinal.
 */
package com.talvetra.gamesdk.util;

public enum MDKConstellationType {
    UNKONW, ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS, CAPRICORN, AQUARIUS, PISCES;

    // first day of each sign, from Capricorn's end (Jan 20 starts Aquarius)
    private static final int[] START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final MDKConstellationType[] FROM_MONTH = {CAPRICORN, AQUARIUS, PISCES, ARIES, TAURUS, GEMINI,
            CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS};

    /** The sign of a birthday; month is 1 to 12. */
    public static MDKConstellationType of(int month, int day) {
        if (month < 1 || month > 12)
            return UNKONW;
        return day >= START_DAY[month - 1] ? FROM_MONTH[month % 12] : FROM_MONTH[month - 1];
    }
}
