/*
 * Shows a long toast telling the user their alarm time has come whenever a broadcast reaches this
 * receiver, after logging a debug marker; the intent is not read.
 */
package com.pelrotia.game.mmzb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AnotherAlarmReceiver ", "========sssssssssss============");
		Toast.makeText(context, "你设置的闹铃时间到了", Toast.LENGTH_LONG).show();
	}
}
