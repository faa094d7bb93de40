/*
 * Ends the init pass of the request started by PluginManager.updatePlugins: on success it runs the
 * status check unless that ran before the request, and on either outcome it clears
 * PluginManager.initializing.
 */
package com.renvanex.platform.plugin;

import android.content.Context;

import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.ActionSupport;

final class MPluginManager extends ActionObserver
{
       private boolean refreshStatus;
        private Context context;

        MPluginManager(ActionSupport action, boolean refreshStatus, Context context)
        {
         super(action);
            this.refreshStatus = refreshStatus;
          this.context = context;
        }

        @Override
        public final void onFailure(int errorCode, String message)
        {
           super.onFailure(errorCode, message);
            // No status check runs on failure, so if none ran before the request, plugins stay
            // uninitialized until init is called again.
            PluginManager.initializing = false;
        }

        @Override
        public final void onSuccess(Object result)
        {
            // status was already checked before the request when refreshStatus is set
            if (!this.refreshStatus)
                PluginManager.checkPluginStatus(this.context);
            PluginManager.initializing = false;
        }
}
