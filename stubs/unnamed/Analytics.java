/*
 * Stand-in for an analytics service (not rebuilt here): it only logs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class Analytics {

    public static void onResume(Context context) {
        Log.d("Analytics", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("Analytics", "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.d("Analytics", event);
    }
}
