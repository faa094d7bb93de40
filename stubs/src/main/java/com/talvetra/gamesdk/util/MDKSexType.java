/*
 * Stand-in for the Momo game SDK's sex type (com.talvetra.gamesdk.util.MDKSexType).
 */
package com.talvetra.gamesdk.util;

public enum MDKSexType {
    Male, Female, Unknown;

    /** "M" is Male, "F" is Female (either case); anything else, null too, is Unknown. */
    public static MDKSexType getSexType(String sex) {
        if ("M".equalsIgnoreCase(sex))
            return Male;
        if ("F".equalsIgnoreCase(sex))
            return Female;
        return Unknown;
    }
}
