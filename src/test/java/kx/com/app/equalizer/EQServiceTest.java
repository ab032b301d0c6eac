/*
 * Robolectric tests of the screen and EQService together. Each test launches EQActivity through
 * AppStart.launch, which creates a service and answers the screen's bind request with that
 * service's binder. The test then checks the screen's views against the binder held in
 * EqualizerServiceBinder.service. Seek-bar moves and clicks go through the screen to the service,
 * and broadcasts are delivered by idling the main looper. The last test builds a second service to
 * show that a fresh instance restores what the first one saved.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.EqualizerServiceBinder;
import unnamed.IEqualizerService;

@RunWith(RobolectricTestRunner.class)
public class EQServiceTest {

    private Application app;
    private EQActivity activity;
    private IEqualizerService service;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // Launched without the launcher category; launch also lets the layout settle for 100 ms.
        activity = AppStart.launch(new Intent(Intent.ACTION_MAIN)).get();
        service = EqualizerServiceBinder.service;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsTheServiceState() throws Exception {
        // Opening the screen starts EQService as well as binding to it.
        assertEquals(EQService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String[] frequencies = service.getBandFrequencies();
        assertEquals(frequencies[4], text(R.id.bar5_top_tv));
        // Bars are offset by 15: level 0 is progress 15 and level -15 is progress 0.
        assertEquals(service.getBandLevel(2) + 15, ((SeekBar) activity.findViewById(R.id.eq_bar3)).getProgress());
        assertEquals(String.valueOf(service.getVolume()), text(R.id.volume_tv));
        // a new mix is flat
        assertEquals("Flat", text(R.id.preset_tv));
    }

    @Test
    public void aBarSetsItsBandEvenAtTheBottom() throws Exception {
        ((SeekBar) activity.findViewById(R.id.eq_bar2)).setProgress(0);
        assertEquals(-15, service.getBandLevel(1));
        assertEquals("-15", text(R.id.bar2_bottom_tv));
        // A mix that matches no preset shows the user string.
        assertEquals(activity.getString(R.string.user), text(R.id.preset_tv));

        // back to flat, then the first and last band up by 3: the Normal preset
        ((SeekBar) activity.findViewById(R.id.eq_bar2)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.eq_bar1)).setProgress(18);
        ((SeekBar) activity.findViewById(R.id.eq_bar5)).setProgress(18);
        // Band index 4 is the fifth bar, and progress 18 is level 3.
        assertEquals(3, service.getBandLevel(4));
        assertEquals("Normal", text(R.id.preset_tv));
    }

    @Test
    public void onOffSwitchesTheEffectsAndGreysTheControls() throws Exception {
        activity.findViewById(R.id.eq_off_on_btn).performClick();
        // Idling delivers the ACTION_EQ_STATE_CHANGED broadcast before the checks run.
        idle();
        assertFalse(service.isEnabled());
        assertFalse(activity.findViewById(R.id.eq_bar1).isEnabled());
        assertFalse(activity.findViewById(R.id.bassRotatView).isEnabled());

        activity.findViewById(R.id.eq_off_on_btn).performClick();
        idle();
        assertTrue(service.isEnabled());
        assertTrue(activity.findViewById(R.id.eq_bar1).isEnabled());
    }

    @Test
    public void musicStateShowsOrHidesThePlayButton() {
        // The shadowed music-active flag decides which button shows once the service relays the
        // play-state broadcast.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        app.sendBroadcast(new Intent("com.android.music.playstatechanged"));
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.full).getVisibility());

        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
        app.sendBroadcast(new Intent("com.android.music.playstatechanged"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void stopClosesTheScreen() {
        // A long click on the close button sends ACTION_STOP and finishes this screen.
        activity.findViewById(R.id.close_btn).performLongClick();
        Intent stop = shadowOf(app).getNextStartedService();
        // Earlier starts, such as the one made on opening, are skipped until the ACTION_STOP
        // intent comes up.
        while (!EQService.ACTION_STOP.equals(stop.getAction())) {
            stop = shadowOf(app).getNextStartedService();
        }
        assertTrue(activity.isFinishing());

        EQActivity second = AppStart.launch(new Intent(Intent.ACTION_MAIN)).get();
        // A fresh service gets the recorded stop intent: it broadcasts ACTION_EQ_STOPPED and stops
        // itself.
        EQService eqService = Robolectric.buildService(EQService.class, stop).create().startCommand(0, 1).get();
        idle();
        assertTrue(shadowOf(eqService).isStoppedBySelf());
        // The second screen closes on that broadcast and shows the stop toast.
        assertTrue(second.isFinishing());
        assertEquals(second.getString(R.string.toast_eq_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNotificationShowsThePresetAndOpensTheScreen() throws Exception {
        ((SeekBar) activity.findViewById(R.id.eq_bar1)).setProgress(20);
        // Progress 20 is level 5, a mix no preset matches, so the notification shows the user
        // string.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.user), shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EqualizerServiceBinder.packageName + ".EQActivity", tap.getAction());
        assertEquals(EQActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aNewServiceRestoresTheSavedMix() throws Exception {
        service.setBandLevel(0, 7);
        service.setBassStrength(600);
        service.setVirtualizerStrength(300);
        service.setEnabled(false);
        // presetName is static: it is set for the save, then cleared so that only the stored value
        // can bring it back.
        EQService.presetName = "Mine";
        service.notifyPresetChanged(true);
        EQService.presetName = null;

        // A new instance reads the "eq_service" preferences in onCreate; asInterface on a local
        // binder returns the stub itself.
        IEqualizerService restored = IEqualizerService.Stub.asInterface(
                Robolectric.buildService(EQService.class).create().get().onBind(null));
        // Level 7 was stored as 7, applied as 700 mB and read back divided by 100.
        assertEquals(7, restored.getBandLevel(0));
        assertEquals(600, restored.getBassStrength());
        assertEquals(300, restored.getVirtualizerStrength());
        assertFalse(restored.isEnabled());
        assertEquals("Mine", EQService.presetName);
    }
}
