/*
 * Keeps a shared registry of plugins created by reflection from fixed class names, then sends
 * commands and activity lifecycle events to them. Commands arrive as JSON text. invokeWithType
 * sends to every plugin whose type bits overlap a mask and ignores their results, while
 * invokePlugin sends to the first plugin with an exact name match and returns its string. Plugins
 * receive calls in load order, which also decides which match getPluginName and onBackPressed
 * pick. The splash methods build small JSON payloads and send them to the plugin named "local"; if
 * no such plugin is loaded, they have no effect.
 */
package com.seldavo.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ixmerio.candyrain.offline.javascript.service.SDKInterface;

import java.util.ArrayList;

import org.json.JSONObject;

public class PluginsManager implements SDKInterface {
    private static String TAG = "PluginsManager";
    private static PluginsManager s_instance;
    private ArrayList<Plugins> _pluginsList = null;
    /**
     * Creates the instance lazily on the first call; the constructor is public as well, so this
     * shared instance is not the only possible one.
     */
    public static PluginsManager getInstance()
    {
        if (null == s_instance) {
            s_instance = new PluginsManager();
        }
        return s_instance;
    }
    public PluginsManager() {
        // A class that fails to load is skipped, so the list can hold fewer entries than the three
        // names below.
        _pluginsList = new ArrayList<Plugins>(5);
        loadPlugin("com.seldavo.sdk.shushu.Plugins");
        loadPlugin("com.seldavo.sdk.admob.Plugins");
        loadPlugin("com.seldavo.sdk.googlePlay.Plugins");
        Log.d(TAG, "load plugins completed========================" + _pluginsList.size());
    }

    /**
     * For example, with A of type 1, B of type 3 and C of type 4, a mask of 1 gives "A#B"; if
     * nothing matches, the result is an empty string.
     */
    public String getPluginNames(int pluginType) {
        Log.d(TAG, "getPluginNames========================" + pluginType);
        StringBuffer sb = new StringBuffer();
        for (Plugins plugin : _pluginsList) {
            if ((plugin.pluginType & pluginType) != 0) {
                if (sb.length() > 0) sb.append("#");
                sb.append(plugin.name);
            }
        }
        Log.d(TAG, "getPluginNames get result with :::" + sb.toString());
        return sb.toString();
    }

    public String getPluginName(int pluginType) {
        Log.d(TAG, "getPluginName========================" + pluginType);
        for (Plugins plugin : _pluginsList) {
            if ((plugin.pluginType & pluginType) != 0) {
                return plugin.name;
            }
        }
        return "";
    }

    public void invokeWithType(int pluginType, String cmd, String data) {
        Log.d(TAG, String.format("=================================invokeWithType %s %s %s ", pluginType, cmd, data));
        JSONObject json = null;
        try {
            // Empty, null or malformed data all leave json null, and plugins get that null rather
            // than an empty object.
            if (data.length() > 0) {
                json = new JSONObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Plugins plugin : _pluginsList) {
            if ((plugin.pluginType & pluginType) != 0) {
                try {
                    plugin.invoke(cmd, json);
                } catch (Exception e) {
                    Log.e(TAG, String.format("invokeWithType %s %s %s, error: %s", pluginType, cmd, data, e.getMessage()));
                }
            }
        }
    }
    public String invokePlugin(String pluginName, String cmd, String data) {
        Log.d(TAG, String.format("=================================invokePlugin %s %s %s ", pluginName, cmd, data));
        JSONObject json = null;
        try {
            if (data.length() > 0) {
                json = new JSONObject(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name match is exact and case-sensitive; no match, or an exception from the plugin,
        // returns an empty string.
        Plugins p = getPlugin(pluginName);
        if (p != null) {
            try {
                return p.invoke(cmd, json);
            } catch (Exception e) {
                Log.e(TAG, String.format("invokePlugin %s %s %s, error: %s", pluginName, cmd, data, e.getMessage()));
            }
        }
        return "";
    }

    private void loadPlugin(String className) {
        try {
            Class cls = Class.forName(className);
            // The class must extend Plugins and have a public no-argument constructor; newInstance
            // bypasses the base class's two-argument constructor, so the subclass has to set name
            // and type itself.
            Plugins p = (Plugins) cls.newInstance();
            // Links the plugin back to this manager, which onPayRequest and onPaySuccess need in
            // order to broadcast.
            p.setPluginsManager(this);
            _pluginsList.add(p);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "loadPlugin error:" + className);
        }
    }
    private Plugins getPlugin(String pname) {
        for (Plugins plugin: _pluginsList) {
            if(pname.equals(plugin.name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Pass an Activity here, since each plugin's init casts the context to Activity.
     */
    public void init(Context context) {
        Log.d(TAG, "sdkmanager init========================");
        for (Plugins plugin: _pluginsList) {
            plugin.init(context);
        }
    }
    public void setGLSurfaceView(GLSurfaceView view) {
        for(Plugins plugin: _pluginsList) {
            plugin.setGLSurfaceView(view);
        }
    }
    public void setGameView(View view) {
        for(Plugins plugin: _pluginsList) {
            plugin.setGameView(view);
        }
    }
    public void onResume() {
        for(Plugins plugin: _pluginsList) {
            plugin.onResume();
        }
    }
    public void onPause() {
        for(Plugins plugin: _pluginsList) {
            plugin.onPause();
        }
    }
    public void onDestroy() {
        for(Plugins plugin: _pluginsList) {
            plugin.onDestroy();
        }
    }
    public void onNewIntent(Intent intent) {
        for(Plugins plugin: _pluginsList) {
            plugin.onNewIntent(intent);
        }
    }
    public void onRestart() {
        for(Plugins plugin: _pluginsList) {
            plugin.onRestart();
        }
    }
    public void onStart() {
        for(Plugins plugin: _pluginsList) {
            plugin.onStart();
        }
    }
    public void onStop() {
        for(Plugins plugin: _pluginsList) {
            plugin.onStop();
        }
    }
    public boolean onBackPressed() {
        for(Plugins plugin: _pluginsList) {
            // The first plugin that handles Back ends the loop, and false means no plugin claimed
            // it.
            if(plugin.onBackPressed()) return true;
        }
        return false;
    }
    public void onConfigurationChanged(Configuration newConfig) {
        for(Plugins plugin: _pluginsList) {
            plugin.onConfigurationChanged(newConfig);
        }
    }
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for(Plugins plugin: _pluginsList) {
            plugin.onRestoreInstanceState(savedInstanceState);
        }
    }
    public void onSaveInstanceState(Bundle outState) {
        for(Plugins plugin: _pluginsList) {
            plugin.onSaveInstanceState(outState);
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(Plugins plugin: _pluginsList) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    //支持loading接口
    public void hideSplash() {
        Log.d(TAG, "=================================hideSplash ");
        invokePlugin("local", "hideSplash", "{}");
    }
    public void setSplashFontColor(int color) {
        // The color is written as a signed decimal integer, so an ARGB value with the high bit set
        // appears as a negative number.
        invokePlugin("local", "setFontColor", String.format("{\"color\":%d}", color));
    }
    public void setSplashTips(String[] tips) {
        StringBuffer s = new StringBuffer();
        for (String tip:tips) {
            // Each tip gets a leading comma, and that first comma is cut off below: tips "a" and
            // "b" give {"tips":["a","b"]}, and an empty array gives {"tips":[]}.
            s.append(String.format(",\"%s\"", tip));
        }
        String p = s.toString();
        invokePlugin("local", "setTips", String.format("{\"tips\":[%s]}", p.length() > 0 ? p.substring(1) : p));
    }
    public void setSplashBgColor(int color) {
        invokePlugin("local", "bgColor", String.format("{\"color\":%d}", color));
    }
    public void setSplashLoading(int percent) {
        invokePlugin("local", "loading", String.format("{\"percent\":%d}", percent));
    }

    public void showSplashTextInfo(boolean v) {
        // Writes a bare JSON boolean, for example {"show":true}.
        invokePlugin("local", "showTextInfo", String.format("{\"show\":%s}", v ? "true" : "false"));
    }

}
