/*
 * Discovers plugins by scanning the app's own dex for IPlugin implementations under the
 * com.renvanex package, creates one instance of each and keeps it in a static map keyed by class
 * name. init runs the scan, then updatePlugins sends the names of the non-feature plugins through
 * an ActionRequest. Its observer, MPluginManager, finishes the pass by calling checkPluginStatus,
 * which inits enabled plugins and drops disabled ones. Every other static method fans a call out
 * to the stored plugins and does nothing until init has run. The initializing flag keeps init
 * passes from overlapping.
 */
package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.platform.action.ActionRequest;
import com.renvanex.platform.util.DebugLog;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PluginManager
{
    // true while plugins are loaded and their status is still being checked
    static boolean initializing = false;
    /**
     * Keyed by fully qualified class name, so each discovered class has exactly one instance;
     * entries are only ever removed by checkPluginStatus.
     */
    private static HashMap<String, IPlugin> plugins = new HashMap<String, IPlugin>();
    /**
     * Set once the dex scan has run, even if the scan threw; nothing here resets it, so a later
     * init goes straight to checkPluginStatus.
     */
    private static boolean initialized = false;

    /**
     * Broadcasts a no-argument call to every ExtendPlugin and skips other plugin types; an
     * exception from one plugin is printed so the rest still receive the call.
     */
    public static void callFunction(String functionName)
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            IPlugin plugin = iterator.next();
            if (!(plugin instanceof ExtendPlugin))
                continue;
            DebugLog.log("PluginManager", String.format("%s call function %s", plugin.getClass().getName(), functionName));
            try
            {
                ((ExtendPlugin)plugin).callFunction(functionName);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same broadcast as the no-argument version; args are joined with commas only for the log
     * line, so {"a","b"} logs as (a,b).
     */
    public static void callFunction(String functionName, String[] args)
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            IPlugin plugin = iterator.next();
            if (!(plugin instanceof ExtendPlugin))
                continue;
            DebugLog.log("PluginManager", String.format("%s call function %s (%s)", plugin.getClass().getName(), functionName, TextUtils.join(",", args)));
            try
            {
                ((ExtendPlugin)plugin).callFunction(functionName, args);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Asks each PluginImpl in turn and returns the first non-empty answer, or null when not
     * initialized or when no plugin answers; because the map is a HashMap, which plugin is asked
     * first is not defined.
     */
    public static String callFunctionWithResult(String functionName, String... args)
    {
        if (!initialized)
            return null;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return null;
            IPlugin plugin = iterator.next();
            if (!(plugin instanceof PluginImpl))
                continue;
            DebugLog.log("PluginManager", String.format("%s call function with result %s (%s)", plugin.getClass().getName(), functionName, TextUtils.join(",", args)));
            String result;
            try
            {
                result = ((PluginImpl)plugin).callFunctionWithResult(functionName, args);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // Treating a thrown exception as an empty result lets the loop move on to the next
                // plugin instead of ending the whole call.
                result = "";
            }
            // the first plugin giving a non-empty result answers the call
            if (!TextUtils.isEmpty(result))
                return result;
        }
    }

    /**
     * Enabled plugins get init(context) and disabled ones are dropped from the map, so no later
     * broadcast reaches them; each call re-runs init on every plugin still in the map.
     */
    public static void checkPluginStatus(Context context)
    {
        List<String> closedPlugins = new ArrayList<String>();
        Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, IPlugin> entry = iterator.next();
            String key = entry.getKey();
            boolean enabled;
            // FeaturePlugin entries skip the ActionRequest check and are always kept.
            if ((entry.getValue() instanceof FeaturePlugin))
                enabled = true;
            else
                enabled = ActionRequest.isPluginEnabled(context, key);
            if (enabled)
            {
                DebugLog.log("PluginManager", "call plugin init " + key);
                IPlugin plugin = entry.getValue();
                // PluginImpl instances get their info from ActionRequest before their init runs.
                if ((plugin instanceof PluginImpl))
                    ((PluginImpl)plugin).setPluginInfo(ActionRequest.getPluginInfo(context, key));
                try
                {
                    plugin.init(context);
                }
                catch (Exception exception)
                {
                    // A failing init is printed and the plugin stays in the map, so it still
                    // receives later calls.
                    exception.printStackTrace();
                }
                continue;
            }
            DebugLog.log("PluginManager", "plugin is closed " + key);
            closedPlugins.add(key);
        }
        // Removal waits until after the loop because removing from the HashMap while its entry
        // iterator is live makes that iterator throw ConcurrentModificationException.
        for (String key : closedPlugins)
            plugins.remove(key);
    }

    /**
     * The first call scans and loads plugins, later calls only re-check status, and a call made
     * while a status pass is still pending is ignored with a warning.
     */
    public static void init(Context context)
    {
        if (initializing)
        {
            Log.w("PluginManager", "call init more than once");
            return;
        }
        if (initialized)
        {
            checkPluginStatus(context);
            return;
        }
        // scan the app's dex for concrete plugin classes under com.renvanex
        try
        {
            // The dex at the package code path lists every class in the app, so the prefix filter
            // below limits Class.forName to the com.renvanex classes.
            DexFile dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements())
            {
                String className = entries.nextElement();
                if (TextUtils.isEmpty(className))
                    continue;
                if (!className.startsWith("com.renvanex"))
                    continue;
                Class<?> pluginClass;
                try
                {
                    // A class that fails to load is skipped and the scan continues.
                    pluginClass = Class.forName(className);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                    continue;
                }
                // Accepts subtypes of IPlugin but not the base types IPlugin, ExtendPlugin,
                // PluginImpl and FeaturePlugin themselves.
                boolean isPlugin = IPlugin.class.isAssignableFrom(pluginClass)
                        && !IPlugin.class.equals(pluginClass) && !ExtendPlugin.class.equals(pluginClass)
                        && !PluginImpl.class.equals(pluginClass) && !FeaturePlugin.class.equals(pluginClass);
                if (!isPlugin)
                    continue;
                // An exception from newInstance is not caught here; it reaches the outer handler,
                // which ends the scan and keeps the plugins loaded so far.
                IPlugin plugin = (IPlugin)pluginClass.newInstance();
                plugins.put(className, plugin);
                DebugLog.log("PluginManager", "load plugin success " + className);
            }
            dexFile.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // initializing stays true until the status pass ends, either in updatePlugins or in
        // MPluginManager; with no plugins there is nothing to check, so it is cleared at once.
        initializing = true;
        initialized = true;
        if (!plugins.isEmpty())
            updatePlugins(context);
        else
            initializing = false;
    }

    /**
     * Returns true as soon as one ExtendPlugin reports support; the do-while skips entries that
     * are not ExtendPlugin or that do not support the function, until the iterator runs out.
     */
    public static boolean isSupportFunction(String functionName)
    {
        if (!initialized)
            return false;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        IPlugin plugin;
        do
        {
            if (!iterator.hasNext())
                return false;
            plugin = iterator.next();
        }
        while ((!(plugin instanceof ExtendPlugin)) || (!((ExtendPlugin)plugin).isSupportFunction(functionName)));
        DebugLog.log("PluginManager", String.format("%s is support function %s", plugin.getClass().getName(), functionName));
        return true;
    }

    /**
     * Unlike the other broadcasts there is no per-plugin try block, so an exception here reaches
     * the caller and the remaining plugins are not called.
     */
    public static void onLogined()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            iterator.next().onLogined();
        }
    }

    /**
     * This and the lifecycle broadcasts below share one shape: nothing happens before init, every
     * stored plugin is called, and each plugin's exception is printed so the others still run.
     */
    public static void onNewIntent(Intent intent)
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onNewIntent(intent);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void onPause()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onPause();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void onRelease()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onRelease();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void onResume()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onResume();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void onStart()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onStart();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void onStop()
    {
        if (!initialized)
            return;
        Iterator<IPlugin> iterator = plugins.values().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            try
            {
                iterator.next().onStop();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    private static void updatePlugins(Context context)
    {
        // Collects the names of the plugins whose status depends on ActionRequest, which is every
        // entry that is not a FeaturePlugin.
        JSONArray pluginNames = new JSONArray();
        Iterator<String> iterator = plugins.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            if ((plugins.get(key) instanceof FeaturePlugin))
                continue;
            pluginNames.put(key);
        }
        // With only FeaturePlugin entries no request is needed, so the status pass runs now and
        // initialization ends.
        if (pluginNames.length() <= 0)
        {
            checkPluginStatus(context);
            initializing = false;
            return;
        }
        // When needsUpdate is true the status pass runs before the request and MPluginManager is
        // told so, which stops it repeating the pass on success; when it is false the pass waits
        // for the request to succeed.
        boolean needsUpdate = ActionRequest.needsUpdate(context);
        if (needsUpdate)
            checkPluginStatus(context);
        ActionRequest request = new ActionRequest(context);
        request.putReqData(pluginNames);
        request.addObserver(new MPluginManager(request, needsUpdate, context));
        // initializing stays true until the observer gets onSuccess or onFailure.
        request.actionStart();
    }
}
