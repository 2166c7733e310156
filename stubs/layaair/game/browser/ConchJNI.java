// Stand-in for the LayaAir engine's ConchJNI: receives the script and logs it.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", "RunJS: " + script);
    }
}
