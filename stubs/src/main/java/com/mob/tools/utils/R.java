// Stands in for the Mob tools resource helper (com.mob.tools.utils.R): resources looked up by name.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

    /** the id of the app's string resource of that name, 0 if there is none */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** a folder of that name in the app's cache, made if missing */
    public static String getCachePath(Context context, String folder) {
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
