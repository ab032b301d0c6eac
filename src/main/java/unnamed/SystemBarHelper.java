package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * The system-bar set-up that comes before EQActivity's own window flags and colours.
 */
public class SystemBarHelper {

    /**
     * The screen draws behind transparent bars: its content keeps clear of them.
     */
    public static void setupSystemBars(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.getChildAt(0).setFitsSystemWindows(true);
    }

    /**
     * The fullscreen visualizer has black bars: the window behind them is black too.
     */
    public static void setupFullscreenSystemBars(Activity activity) {
        activity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }
}
