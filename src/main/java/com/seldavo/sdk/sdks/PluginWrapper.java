package com.seldavo.sdk.sdks;

import com.seldavo.sdk.base.PluginsManager;

/**
 * The entry that AdPluginPlugin.invoke reaches by reflection: a static call into the plugins manager.
 */
public class PluginWrapper {
    /**
     * Static so reflection can call it without an instance.
     */
    public static String invoke(String pluginName, String funcName, String params) {
        return PluginsManager.getInstance().invokePlugin(pluginName, funcName, params);
    }
}
