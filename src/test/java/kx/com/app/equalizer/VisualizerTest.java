/*
 * Checks the inline VisualizerView on EQActivity against Robolectric's ShadowVisualizer: each
 * drawing style reacts to captured data, and a tap cycles the styles. It also checks the
 * microphone permission request and how a denial is explained. Opening the fullscreen popup or the
 * VisualizerActivity screen releases the inline view's visualizer, which is linked again
 * afterwards. Whether a view is linked is read from its private visualizer field, where null means
 * unlinked. Captures are fed from seeded random bytes, so the same seed always yields the same
 * data.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Random;

import kx.com.app.equalizer.visualizer.VisualizerView;
import net.coocent.tool.visualizer.VisualizerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {

    private Application app = RuntimeEnvironment.getApplication();

    private ActivityController<EQActivity> launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // Music is marked active before the launch, so this already holds when the activity
        // starts.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        return AppStart.launch(new Intent(Intent.ACTION_MAIN));
    }

    private static Visualizer visualizerOf(VisualizerView view) {
        return ReflectionHelpers.getField(view, "visualizer");
    }

    // one capture of random audio, then the view drawn
    private static Bitmap capture(VisualizerView view, final long seed) {
        ShadowVisualizer visualizer = shadowOf(visualizerOf(view));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // A new Random per call repeats the same bytes for a seed; the FFT uses seed + 1
                // so it differs from the waveform.
                new Random(seed).nextBytes(waveform);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                new Random(seed + 1).nextBytes(fft);
                return Visualizer.SUCCESS;
            }
        });
        // triggerDataCapture hands the source's bytes to the visualizer's capture listener before
        // the view is drawn.
        visualizer.triggerDataCapture();
        // createBitmap throws when the width or height is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachStyleDrawsTheCaptureAndATapCyclesThem() {
        EQActivity activity = launch(true).get();
        VisualizerView view = activity.findViewById(R.id.visualizer);
        Bitmap[] styles = new Bitmap[4];
        for (int style = 0; style < 4; style++) {
            // EQService.visualizerType is static: it starts at 0, each click on the view adds one,
            // and after four clicks it is back at 0.
            assertEquals(style, EQService.visualizerType);
            // the shapes drawn, apart from the hue that each draw turns
            styles[style] = capture(view, 1).extractAlpha();
            // Seeds 1 and 2 give different data, so a style that ignored the capture would draw
            // the same shapes twice.
            assertFalse(styles[style].sameAs(capture(view, 2).extractAlpha()));
            view.performClick();
        }
        assertEquals(0, EQService.visualizerType);
        for (int style = 1; style < 4; style++) {
            assertFalse(styles[style].sameAs(styles[style - 1]));
        }
    }

    @Test
    public void fullscreenHasItsOwnViewAndClosingRelinksTheInlineOne() {
        EQActivity activity = launch(true).get();
        VisualizerView inline = activity.findViewById(R.id.visualizer);
        activity.findViewById(R.id.full).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(visualizerOf((VisualizerView) popup.getContentView().findViewById(R.id.visualizer)));
        // Only one view holds a visualizer at a time: the popup's is linked and the inline one is
        // released.
        assertNull(visualizerOf(inline));

        popup.getContentView().findViewById(R.id.unfull).performClick();
        assertFalse(popup.isShowing());
        assertNotNull(visualizerOf(inline));
    }

    @Test
    public void moreVisualizersOpensTheirScreenAndTheInlineViewIsRebuilt() {
        ActivityController<EQActivity> controller = launch(true);
        EQActivity activity = controller.get();
        VisualizerView inline = activity.findViewById(R.id.visualizer);
        activity.findViewById(R.id.moreVisualBtn).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VisualizerActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The default of -1 shows that the extra was really sent, with session 0.
        assertEquals(0, opened.intent.getIntExtra("AUDIOSESSION_ID", -1));
        assertNull(visualizerOf(inline));

        shadowOf(activity).receiveResult(opened.intent, 0, null);
        // The pause and resume, followed by 1.5 s of main-looper time for delayed tasks, are what
        // the inline view needs to be linked again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(visualizerOf(inline));
    }

    @Test
    public void theMicrophonePermissionIsAskedAndADenialExplained() {
        EQActivity activity = launch(false).get();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 45 belongs to the automatic request made at launch, and 44 to the one made
        // by the full button.
        assertEquals(45, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a denial of the automatic request shows nothing
        activity.onRequestPermissionsResult(45, audio, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.full).performClick();
        assertEquals(44, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(44, audio, denied);
        // When no rationale is to be shown, the dialog's positive button opens the app's details
        // screen in system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With a rationale to show, the dialog for the same denial asks again, with code 45.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(44, audio, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
