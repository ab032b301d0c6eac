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

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EQService service = Robolectric.buildService(EQService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EQService.class), service.onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EQActivity.class);
        EQActivity activity = Robolectric.buildActivity(EQActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewAnimator flipper = activity.findViewById(R.id.viewFlipper);
        System.out.println("page: " + (flipper.getCurrentView().findViewById(R.id.myRotatView) != null ? "audio" : "equalizer"));
        System.out.println("preset: " + text(activity, R.id.preset_tv));
        int[] tops = {R.id.bar1_top_tv, R.id.bar2_top_tv, R.id.bar3_top_tv, R.id.bar4_top_tv, R.id.bar5_top_tv};
        int[] bottoms = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv, R.id.bar4_bottom_tv, R.id.bar5_bottom_tv};
        for (int i = 0; i < 5; i++) {
            System.out.println("band " + (i + 1) + ": " + text(activity, tops[i]) + " " + text(activity, bottoms[i]));
        }
        System.out.println("volume: " + text(activity, R.id.volume_tv));
        System.out.println("equalizer on: " + unnamed.IEqualizerService.Stub.asInterface(service.onBind(null)).isEnabled());
    }

    private static CharSequence text(EQActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
