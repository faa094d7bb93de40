/*
 * Turns a broadcast with the ALAMERNOTIFICATION_OPENED action into a status-bar notification whose
 * text comes from the "two" extra; tapping it opens dpsg4android. Other actions are ignored.
 */
package com.pelrotia.game.mmzb2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMessageReceiver  extends BroadcastReceiver {
    private final String TAG = "dpsgpush";
    private  int m_Num = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();

	    if ("com.pelrotia.game.mmzb2.ALAMERNOTIFICATION_OPENED".equals(intent.getAction())) {//推送服务
            // m_Num is raised first and then used as both the PendingIntent request code and the
            // notification id. On the same receiver instance, each broadcast therefore gets its
            // own entry instead of replacing the last: the first uses 1, the next 2.
            m_Num += 1;
            String contexttext = intent.getStringExtra("two");
            // The formatted time is used only in the debug log.
            SimpleDateFormat fordate = new SimpleDateFormat("MM/dd HH:mm:ss");
            String date = fordate.format(new Date(System.currentTimeMillis()));
            Log.d(TAG,  "---onReceive-- date:"+date+",text:"+contexttext+",m_Num:"+m_Num);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context,
                    dpsg4android.class);
            // NEW_TASK is needed to start an activity from a receiver's context, which has no task
            // of its own.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent contentIntent = PendingIntent.getActivity(context, m_Num,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(contexttext)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .build();
            notificationManager.notify(m_Num, notification);

	    }
    }
}
