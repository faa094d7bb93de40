/*
 * Stand-in for the Momo game SDK's trade kind (com.talvetra.gamesdk.trade.MDKTradeType).
 */
package com.talvetra.gamesdk.trade;

public enum MDKTradeType {
    /** An ordinary purchase of a game item. */
    COMMTRADE
}
