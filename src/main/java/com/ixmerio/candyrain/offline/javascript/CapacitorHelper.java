/*
 * Hands a data string to the web page by firing an onAdEvent window event through the activity's
 * bridge.
 */
package com.ixmerio.candyrain.offline.javascript;

import android.content.Context;

import com.ixmerio.candyrain.offline.MainActivity;

public class CapacitorHelper {

    // 向网页 window 触发 onAdEvent 事件
    public static void callJavaScript(Context context, String data) {

        // The context must be a MainActivity, or this cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity) context;

        mainActivity.getBridge().triggerWindowJSEvent("onAdEvent", data);

    }

}
