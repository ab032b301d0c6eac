package kx.com.app.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EqualizerServiceBinder;

/**
 * Starts the app under Robolectric, doing Android's part and no more: EQService is created and its
 * binder handed to bind requests, EQActivity is launched from the launcher, and once the layout
 * has settled the screen's state is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Android's part for a start from intent: EQService is created and its binder handed to bind
     * requests, EQActivity is launched and the layout settles.
     */
    public static ActivityController<EQActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        EQService service = Robolectric.buildService(EQService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class), service.onBind(null));
        ActivityController<EQActivity> controller = Robolectric.buildActivity(EQActivity.class, intent.setClass(app, EQActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    @Test
    public void start() throws Exception {
        EQActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();

        ViewAnimator flipper = activity.findViewById(R.id.viewFlipper);
        System.out.println("page: " + (flipper.getCurrentView().findViewById(R.id.myRotatView) != null ? "audio" : "equalizer"));
        System.out.println("preset: " + text(activity, R.id.preset_tv));
        int[] tops = {R.id.bar1_top_tv, R.id.bar2_top_tv, R.id.bar3_top_tv, R.id.bar4_top_tv, R.id.bar5_top_tv};
        int[] bottoms = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv, R.id.bar4_bottom_tv, R.id.bar5_bottom_tv};
        for (int i = 0; i < 5; i++) {
            System.out.println("band " + (i + 1) + ": " + text(activity, tops[i]) + " " + text(activity, bottoms[i]));
        }
        System.out.println("volume: " + text(activity, R.id.volume_tv));
        System.out.println("equalizer on: " + EqualizerServiceBinder.service.isEnabled());
    }

    private static CharSequence text(EQActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
