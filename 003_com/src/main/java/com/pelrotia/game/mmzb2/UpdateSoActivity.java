package com.pelrotia.game.mmzb2;

import android.app.Activity;

public class UpdateSoActivity extends Activity {
    // the "result" extra with which dpsg4android loads an updated libgame.so from its files folder
    public static final String READ_SO_IN_FILES = "READ_SO_IN_FILES";
}
