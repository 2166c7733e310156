// Stand-in for the Cocos2d-x engine's JavaScript bridge: receives the script and logs it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
    }
}
