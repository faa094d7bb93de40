/*
 * Stand-in for the Momo game SDK's account kinds (com.talvetra.gamesdk.util.MDKUserType).
 */
package com.talvetra.gamesdk.util;

public enum MDKUserType {
    MDKUserTypeGuest(0), MDKUserTypeMomo(1), MDKUserTypeQq(2), MDKUserTypeWeixin(3), MDKUserTypeWeibo(4),
    MDKUNormal(5);

    private final int flag;

    MDKUserType(int flag) {
        this.flag = flag;
    }

    /** The number the SDK's servers use for this kind of account. */
    public int getFlag() {
        return flag;
    }
}
