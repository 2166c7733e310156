// Stand-in for Capacitor's PluginCall: one call from the page, with its data; each resolve or reject reaches the page's side.
package com.getcapacitor;

import java.util.function.Consumer;

public class PluginCall {
    private final JSObject data;
    private final Consumer<JSObject> page;

    /**
     * @param data the call's arguments, as the page sent them
     * @param page the page's side: receives each resolve, in order
     */
    public PluginCall(JSObject data, Consumer<JSObject> page) {
        this.data = data;
        this.page = page;
    }

    /** The named argument if it is a string, else null. */
    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(JSObject result) {
        page.accept(result);
    }

    /** The page's promise fails: its side receives the error, as {"error":{"message":msg}}. */
    public void reject(String msg) {
        page.accept(new JSObject().put("error", new JSObject().put("message", msg)));
    }
}
