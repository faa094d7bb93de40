/*
 * Stand-in for the Momo game SDK's share targets (com.talvetra.gamesdk.util.MDKSocietyShareType).
 */
package com.talvetra.gamesdk.util;

public enum MDKSocietyShareType {
    /** The signed-in user's own feed. */
    MDKSocietyShareTypeMomoFeed
}
