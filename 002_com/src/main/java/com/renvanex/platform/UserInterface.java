/*
 * The user side of the platform as the game sees it: the game reaches the active implementation
 * through getInstance and gets every result through the listener the platform was started with.
 * This base handles no command of its own; an implementation (UserExecutor) claims and runs them.
 */
package com.renvanex.platform;

import android.app.Activity;

public abstract class UserInterface {

    private static UserInterface instance;

    /** The game's activity, set by init; commands start their screens from it. */
    public Activity activity;
    /** The game's listener, set by the platform start before init. */
    public PlatformSdkListener listener;

    public static UserInterface getInstance() {
        return instance;
    }

    public static PlatformSdkListener getListener() {
        return instance == null ? null : instance.listener;
    }

    /**
     * Keeps the activity and makes this object the one getInstance returns.
     */
    public void init(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    public abstract void thirdLogin(PlatformSdkListener listener);

    public abstract String getUserId();

    public boolean isSupportFunction(String function) {
        return false;
    }

    public void callFunction(String function) {
    }

    public void callFunction(String function, String[] strings) {
    }

    public abstract Object getExt();

    /**
     * The listener sign-in results go to.
     */
    public PlatformSdkListener getLoginCallback() {
        return listener;
    }
}
