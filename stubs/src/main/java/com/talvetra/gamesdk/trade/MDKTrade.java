/*
 * Stand-in for the Momo game SDK's billing (com.talvetra.gamesdk.trade.MDKTrade). Billing is a
 * pay service: the stand-in never takes a payment. A valid order is answered unpaid through
 * doFail; only test code may make a payment succeed (by calling the game's callback itself).
 */
package com.talvetra.gamesdk.trade;

import android.app.Activity;
import android.util.Log;

import com.talvetra.gamesdk.api.MomoService;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

public class MDKTrade {
    /** doFail state of an order that was not paid. */
    public static final int STATE_UNPAID = -1;
    private static MDKTrade instance;

    public static synchronized MDKTrade getInstance() {
        if (instance == null)
            instance = new MDKTrade();
        return instance;
    }

    /** Throws for no session open (after the token broadcast) and for an order without item or
     *  number; any other order ends in doFail(STATE_UNPAID, message). */
    public void gotoPay(String goodId, String tradeNo, MDKTradeType type, final TradeIntentCallBack callBack,
            final Activity activity) throws MDKException {
        Log.i("MDKTrade", "gotoPay " + goodId + " " + tradeNo + " " + type);
        MomoService.requireSession(activity);
        if (StringUtils.isEmpty(goodId) || StringUtils.isEmpty(tradeNo))
            throw new MDKException("订单参数错误");
        MomoService.deliver(new Runnable() {
            @Override
            public void run() {
                callBack.doFail(STATE_UNPAID, "支付服务不可用，订单未支付", activity);
            }
        });
    }
}
