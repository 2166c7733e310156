package com.ixmerio.candyrain.offline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.seldavo.sdk.admob.GoogleMobileAdsConsentManager;
import com.seldavo.sdk.base.PluginsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The web page's side in the tests: starts MainActivity, then calls plugin methods through its bridge. */
public class Page {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Page() {
        try {
            // Each test starts the app anew: the SDK's singleton loads fresh plugins, and consent is asked
            // of this test's application.
            Field instance = PluginsManager.class.getDeclaredField("s_instance");
            instance.setAccessible(true);
            instance.set(null, null);
            instance = GoogleMobileAdsConsentManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through create, start and resume, so the bridge and plugins
        // are loaded on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Calls the method as the page does; the list receives each resolve of the call, now and later. */
    public List<JSObject> call(String plugin, String method, String json) {
        List<JSObject> results = new ArrayList<>();
        try {
            // results::add is the callback for every resolve, so a kept call keeps adding to the
            // list after this returns.
            activity.getBridge().callPluginMethod(plugin, method, new PluginCall(new JSObject(json), results::add));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Runs what the call posted to the main looper, so resolves made there are in the list on
        // return.
        idle();
        return results;
    }

    /** An AdPlugin invoke of an SDK plugin's command; with an event name the call listens for that event. */
    public List<JSObject> invoke(String pluginName, String funcName, String params, String eventName) {
        JSObject data = new JSObject().put("pluginName", pluginName).put("funcName", funcName).put("params", params);
        // With no event name the key is left out rather than set to null.
        if (eventName != null) data.put("eventName", eventName);
        return call("AdPlugin", "invoke", data.toString());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
