// Stand-in for Capacitor's Plugin: a plugin's bridge, and the page's listeners kept by event name.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    Bridge bridge;
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();

    public Bridge getBridge() {
        return bridge;
    }

    /** Keeps the call as a listener of its "eventName"; it is resolved by each later event of that name. */
    @PluginMethod
    public void addListener(PluginCall call) {
        listeners.computeIfAbsent(call.getString("eventName"), k -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        for (PluginCall call : listeners.getOrDefault(eventName, new ArrayList<>())) {
            call.resolve(data);
        }
    }
}
