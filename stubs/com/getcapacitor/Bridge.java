// Stand-in for Capacitor's Bridge: holds the plugins, hands a page call to the named plugin method,
// and runs script in the WebView on the main thread.
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    Bridge(WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.webView = webView;
        for (Class<? extends Plugin> cls : pluginClasses) {
            try {
                Plugin plugin = cls.getConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + cls.getName(), e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Plugin getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    /** A call from the page: runs the plugin's @PluginMethod of that name. */
    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginId);
        // An unknown plugin throws here, where Capacitor reports the error to the call instead.
        if (plugin == null) throw new IllegalArgumentException("No plugin " + pluginId);
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
            // Runs on the caller's thread and rethrows the method's exception; Capacitor runs
            // plugin methods on its own background handler thread.
            method.invoke(plugin, call);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No method " + pluginId + "." + methodName, e);
        }
    }

    public void executeOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void triggerWindowJSEvent(String eventName, String data) {
        String js = "window.Capacitor.triggerEvent(\"" + eventName + "\", \"window\", " + data + ")";
        Log.i("Capacitor", "window event: " + js);
        executeOnMainThread(() -> webView.evaluateJavascript(js, null));
    }
}
