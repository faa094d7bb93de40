/*
 * Runs one deferred report on behalf of owner. Type 1 calls a.access$3400 with the context and
 * null, type 2 calls a.access$5100 with -1, and any other type only logs an unknown-type message.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class ReportRunnable implements Runnable {

    Context context;

    int reportType;
    final a owner;

    public ReportRunnable(a owner, Context context, int type) {
        this.owner = owner;
        this.context = context;
        this.reportType = type;
    }

    @Override
    public void run() {
        switch (this.reportType) {
            case 1:
                a.access$3400(this.owner, this.context, null);
                break;
            case 2:
                a.access$5100(this.owner, this.context, -1l);
                break;
            default:
                com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
        }
    }
}
