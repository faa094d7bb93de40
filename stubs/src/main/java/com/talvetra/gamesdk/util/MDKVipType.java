/*
 * Stand-in for the Momo game SDK's membership levels (com.talvetra.gamesdk.util.MDKVipType).
 */
package com.talvetra.gamesdk.util;

public enum MDKVipType {
    Non, Normal, Annual, Flagship, AnnualSVIP
}
