/*
 * Stand-in for the Momo game SDK's payment callback (com.talvetra.gamesdk.trade.TradeIntentCallBack).
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.content.Intent;

public interface TradeIntentCallBack {
    void doSuccess(int state, Intent intent, Context context);

    void doCancel(Context context);

    void doFail(int state, String msg, Context context);
}
