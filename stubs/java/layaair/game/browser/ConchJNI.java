/*
 * Stand-in for the LayaAir engine's bridge into the game script (the engine itself can't be had
 * here): each script it is handed is logged under the tag "ConchJNI" instead of being run.
 */
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
