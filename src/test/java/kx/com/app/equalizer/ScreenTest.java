/*
 * Checks how the app's screens are reached and how they react. It covers which ViewAnimator page
 * an intent action and the start preferences open, and the page flip buttons. It also covers the
 * settings screen and its live effects, the boot receiver, the pro-version offer behind reverb,
 * the play button and the exit dialog. A page counts as the audio page when the current child
 * holds the volume knob, so a false result only means another child is current. Preferences are
 * written straight to the default shared preferences before a launch, or set through a real
 * SettingsActivity when the open screen must react.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EqualizerServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private Application app = RuntimeEnvironment.getApplication();

    private EQActivity launch(String action) {
        return AppStart.launch(new Intent(action)).get();
    }

    private static boolean audioPageShown(EQActivity activity) {
        ViewAnimator flipper = activity.findViewById(R.id.viewFlipper);
        return flipper.getCurrentView().findViewById(R.id.myRotatView) != null;
    }

    private void setting(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void eachRouteOpensItsPage() {
        // The notification action is the package name plus .EQActivity, and the .Volume and .Bass
        // suffixes ask for a page directly.
        String notification = EqualizerServiceBinder.packageName + ".EQActivity";
        assertTrue(audioPageShown(launch(Intent.ACTION_MAIN)));
        assertTrue(audioPageShown(launch(notification)));
        assertTrue(audioPageShown(launch(notification + ".Volume")));
        assertFalse(audioPageShown(launch(notification + ".Bass")));
        // Once start_equalizer_from_notification is on, the plain notification action opens
        // another page. The .Volume suffix still opens the audio page, even with
        // start_equalizer_first set.
        setting("start_equalizer_from_notification", true);
        assertFalse(audioPageShown(launch(notification)));
        setting("start_equalizer_first", true);
        assertFalse(audioPageShown(launch(Intent.ACTION_MAIN)));
        assertTrue(audioPageShown(launch(notification + ".Volume")));
    }

    @Test
    public void eqAndBackFlipThePages() {
        EQActivity activity = launch(Intent.ACTION_MAIN);
        activity.findViewById(R.id.eq_btn).performClick();
        assertFalse(audioPageShown(activity));
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(audioPageShown(activity));
    }

    @Test
    public void settingsAreStoredAndTakeEffect() {
        EQActivity activity = launch(Intent.ACTION_MAIN);
        activity.findViewById(R.id.settings_btn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // The started intent is fed back in, so the settings screen is built as the app asked;
        // setup runs create, start and resume.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ((CheckBoxPreference) settings.findPreference("enable_reverb")).setChecked(false);
        // The reverb button hides on the activity already open, with no relaunch, so the
        // preference change must reach the live screen.
        assertEquals(View.GONE, activity.findViewById(R.id.reverb).getVisibility());

        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
        ((SeekBar) activity.findViewById(R.id.eq_bar1)).setProgress(20);
        assertTrue(shadowOf(vibrator).isVibrating());
        ((CheckBoxPreference) settings.findPreference("enable_vibration")).setChecked(false);
        // reset clears the vibration from the first move, so the next check sees only the move
        // made with vibration off.
        shadowOf(vibrator).reset();
        ((SeekBar) activity.findViewById(R.id.eq_bar1)).setProgress(10);
        assertFalse(shadowOf(vibrator).isVibrating());

        ((CheckBoxPreference) settings.findPreference("start_equalizer_first")).setChecked(true);
        assertFalse(audioPageShown(launch(Intent.ACTION_MAIN)));
        for (String key : new String[]{"start_equalizer_from_notification", "auto_start_on_boot"}) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
            // Each checkbox is expected to store its state under its own key in the default shared
            // preferences.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false));
        }
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStart() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without auto_start_on_boot the receiver starts nothing, so the started-service queue is
        // empty.
        assertNull(shadowOf(app).getNextStartedService());
        setting("auto_start_on_boot", true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(EQService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reverbOffersTheProVersionOnly() {
        EQActivity activity = launch(Intent.ACTION_MAIN);
        activity.findViewById(R.id.reverb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.skyill.equalizer.sound.booster.audio.control.pro", store.getDataString());
        // Opening the store does not set the EQ_BASS_NO_AD_VERSION flag in APP_BASE_INFOS.
        assertFalse(activity.getSharedPreferences("APP_BASE_INFOS", 0).getBoolean("EQ_BASS_NO_AD_VERSION", false));
    }

    @Test
    public void playOpensTheMusicPlayerOrSaysItCannot() {
        EQActivity activity = launch(Intent.ACTION_MAIN);
        // With checkActivities on, starting an activity that nothing resolves throws, so the first
        // click takes the path that shows the cannot-open toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.play).performClick();
        assertEquals(activity.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        // Registering a resolver for the MUSIC_PLAYER action lets the second click start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.MUSIC_PLAYER"), player);
        activity.findViewById(R.id.play).performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingAsksAndKeepsTheEqualizerRunning() {
        EQActivity activity = launch(Intent.ACTION_MAIN);
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the work queued by the dialog click run before the activity state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Confirming the exit finishes the activity but leaves EQService.running true.
        assertTrue(EQService.running);
    }
}
