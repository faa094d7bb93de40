/*
 * Stand-in for the XG push SDK's message manager (com.tencent.android.tpush.service.b.a), beside the
 * first-commit ReportRunnable, which calls its two report accessors by name. After a registration it
 * posts a ReportRunnable on the main thread for each report: the registration (type 1) and the
 * acknowledgement of received messages (type 2, -1 for all). There is no push cloud: each report is
 * logged under the tag "MessageManager" that the SDK's own logging uses.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class a {
    private static final String TAG = "MessageManager";
    private static a instance;

    private String account;
    private String token;

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public synchronized void onRegistered(Context context, String account, String token) {
        this.account = account;
        this.token = token;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ReportRunnable(this, context, 1));
        handler.post(new ReportRunnable(this, context, 2));
    }

    // report type 1: the registration, with the extra data given (none when null)
    static synchronized void access$3400(a owner, Context context, String extra) {
        Log.i(TAG, "report register package:" + context.getPackageName() + ",account:" + owner.account
                + ",token:" + owner.token + (extra == null ? "" : ",extra:" + extra));
    }

    // report type 2: acknowledge the received message msgId, or all of them for -1
    static synchronized void access$5100(a owner, Context context, long msgId) {
        Log.i(TAG, "report ack token:" + owner.token + ",msgId:" + msgId);
    }
}
