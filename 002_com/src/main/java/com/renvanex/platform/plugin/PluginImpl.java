/*
 * A plugin that answers the game's calls with a result (PluginManager.callFunctionWithResult).
 * Before its init it gets the info the plugin server keeps for it (null when there is none).
 */
package com.renvanex.platform.plugin;

import org.json.JSONObject;

public abstract class PluginImpl implements IPlugin {

    protected JSONObject pluginInfo;

    public void setPluginInfo(JSONObject pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    /**
     * Returns the result, or null or "" when this plugin does not answer the call.
     */
    public abstract String callFunctionWithResult(String functionName, String... args);
}
