/*
 * Told the outcome of the action it observes: onSuccess with the action's result, or onFailure
 * with an error code and message.
 */
package com.renvanex.platform.action;

import com.renvanex.platform.util.DebugLog;

public abstract class ActionObserver {

    protected final ActionSupport action;

    public ActionObserver(ActionSupport action) {
        this.action = action;
    }

    public abstract void onSuccess(Object result);

    public void onFailure(int errorCode, String message) {
        DebugLog.log("ActionObserver", action.getClass().getSimpleName() + " failed: " + errorCode + " " + message);
    }
}
