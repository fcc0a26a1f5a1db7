package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the LayaAir engine's JNI bridge: the real engine runs the script in the game;
 * this one only logs it.
 */
public class ConchJNI {
    public static final String TAG = "ConchJNI";

    public static void RunJS(String script) {
        Log.i(TAG, "RunJS: " + script);
    }
}
