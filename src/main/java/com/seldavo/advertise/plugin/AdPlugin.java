/*
 * Logs the given value at info level and returns it unchanged.
 */
package com.seldavo.advertise.plugin;

import android.util.Log;

public class AdPlugin {

    public String echo(String value) {
        Log.i("Echo", String.valueOf(value));
        return value;
    }
}
