/*
 * Turns two broadcast actions, each prefixed with the app's package name, into formatted status
 * strings pushed through the MoMoInter singleton: one for an invalid token, one for a successful
 * bind.
 */
package com.elvivo.ro.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReciverToken extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() is not null-checked, so an intent with no action throws here; any other
        // action is ignored.
        if (intent.getAction().equals(context.getPackageName() + ".com.talvetra.com.TOKEN")) {
            MoMoInter.getInstance().pushMessage(String.format("return {code=%d ,actionMsg='%s' }", MoMoInter.STATE_CODE_TokenInvild, "token过期"));
        } else if (intent.getAction().equals(context.getPackageName() + ".com.talvetra.com.bind.SUCCESS")) {
            MoMoInter.getInstance().pushMessage(String.format("return {code=%d }", MoMoInter.STATE_CODE_BindSuccess));
        }
    }

}
