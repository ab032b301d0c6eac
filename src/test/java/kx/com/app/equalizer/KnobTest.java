/*
 * Turns the rotary knobs of a freshly launched EQActivity with single synthetic touch moves and
 * checks where each turn lands: the music stream volume, the strengths held by the bound
 * IEqualizerService, the volume text and the mirrored thumb. The drag helper only reaches the
 * knob's top or just left of its bottom, so each expectation is the middle of the range or its
 * start.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.EqualizerServiceBinder;
import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
public class KnobTest {

    private EQActivity activity;
    private IEqualizerService service;
    private AudioManager audioManager;

    @Before
    public void open() {
        // The launch comes first, and the service is then read from the static
        // EqualizerServiceBinder.service, so each test works on whatever service that launch left
        // there.
        activity = AppStart.launch(new Intent(Intent.ACTION_MAIN)).get();
        service = EqualizerServiceBinder.service;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    // a drag to the knob's top, the middle of its 270 degrees, or to its bottom, in the gap
    private RotatView drag(int id, boolean top) {
        RotatView knob = activity.findViewById(id);
        // A knob 200 wide and 200 high gives (100, 0) for top and (99, 200) for bottom: one pixel
        // left of centre, so the touch lands on the start side of the gap.
        float x = knob.getWidth() / 2f + (top ? 0 : -1);
        float y = top ? 0 : knob.getHeight();
        // Only an ACTION_MOVE is sent, with no ACTION_DOWN before it, so the tests count on the
        // knob turning on a move alone.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        return knob;
    }

    @Test
    public void theVolumeKnobSetsTheMediaVolume() {
        RotatView knob = drag(R.id.myRotatView, true);
        assertEquals(135f, knob.getDegree(), 0.5f);
        // The int cast truncates, so a maxVolume of 15 gives 7.
        int half = (int) (0.5f * EQService.maxVolume);
        assertEquals(half, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(half), ((TextView) activity.findViewById(R.id.volume_tv)).getText().toString());
        assertEquals(knob.getDegree(), ((RotatView) activity.findViewById(R.id.volume_thumb)).getDegree(), 0f);

        // the gap below the knob stops it at the nearer end: just left of the bottom is the start
        drag(R.id.myRotatView, false);
        assertEquals(RotatView.startDegree, knob.getDegree(), 0f);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aVolumeChangeFromOutsideMovesTheKnob() {
        // Flags 0 ask for no volume UI. The broadcast is sent by hand and the main looper idled,
        // so its receiver has run before the checks.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, EQService.maxVolume, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(EQService.maxVolume), ((TextView) activity.findViewById(R.id.volume_tv)).getText().toString());
        assertEquals(RotatView.startDegree + RotatView.degreeRange, ((RotatView) activity.findViewById(R.id.myRotatView)).getDegree(), 0f);
    }

    @Test
    public void theBassKnobSetsTheBassStrength() throws Exception {
        drag(R.id.bassRotatView, true);
        // A tolerance of 2 leaves room for rounding when the degree is turned into a strength.
        assertEquals(EQService.maxBassStrength / 2, service.getBassStrength(), 2);
    }

    @Test
    public void theVirtualizerKnobSetsTheVirtualizerStrength() throws Exception {
        drag(R.id.virtualizerRotatView, true);
        assertEquals(EQService.maxVirtualizerStrength / 2, service.getVirtualizerStrength(), 2);
    }

    @Test
    public void knobsOfAnEqualizerThatIsOffDoNotTurn() throws Exception {
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drag(R.id.bassRotatView, true);
        assertEquals(0, service.getBassStrength());
        assertEquals(RotatView.startDegree, ((RotatView) activity.findViewById(R.id.bassRotatView)).getDegree(), 0f);
    }
}
