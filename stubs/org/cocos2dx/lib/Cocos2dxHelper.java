// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: there is no GL thread here, so the task runs at once.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        Log.i("Cocos2dxHelper", "runOnGLThread");
        runnable.run();
    }
}
