/*
 * Stand-in for the Momo game SDK's own pages: the personal center (action
 * com.talvetra.gamesdk.PERSONAL_CENTER, from MDKLaunch) and the feedback page (action
 * com.talvetra.gamesdk.FEEDBACK, from MDKOperate). The pages are the SDK's cloud screens: this one
 * shows which page it is and the extras it was given, nothing more.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class MDKPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getIntent().getAction());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        Log.i("MDKPageActivity", text.toString());
        TextView page = new TextView(this);
        page.setText(text);
        setContentView(page);
    }
}
