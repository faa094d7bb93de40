/*
 * Shows the tmpactivity layout and closes itself after m_mscount milliseconds, 500 by default; the
 * delay is read in onCreate, so a change applies only to later launches.
 */
package com.pelrotia.game.mmzb2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class TmpActivity extends Activity {
	public static int m_mscount=500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tmpactivitytitle);
		setContentView(R.layout.tmpactivity);
		Log.d("TmpActivity", "TmpActivity sleep");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, m_mscount);
	}
}
