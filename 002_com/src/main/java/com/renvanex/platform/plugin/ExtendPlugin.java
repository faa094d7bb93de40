/*
 * A plugin that runs named functions for the game (PluginManager.callFunction and
 * isSupportFunction).
 */
package com.renvanex.platform.plugin;

public interface ExtendPlugin extends IPlugin {

    void callFunction(String functionName);

    void callFunction(String functionName, String[] functionParams);

    boolean isSupportFunction(String functionName);
}
