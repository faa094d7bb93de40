/*
 * A plugin that is part of the platform itself: PluginManager keeps and inits it without asking
 * the plugin server.
 */
package com.renvanex.platform.plugin;

public interface FeaturePlugin extends IPlugin {
}
