/*
 * Holds the equalizer, bass-boost and virtualizer effects on session 0, the global output mix, and
 * serves them through the binder that onBind hands out. onCreate restores the band levels,
 * strengths, on/off state and preset name from the "eq_service" preferences, and each binder
 * setter writes its value back under the same key, so a new instance starts with the last saved
 * mix. The service runs in the foreground with an ongoing notification showing presetName, which
 * notifyPresetChanged can re-post. Broadcasts tell the screen about play-state changes, on/off
 * changes and a stop, which onStartCommand carries out on ACTION_STOP.
 */
package kx.com.app.equalizer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.IBinder;

import com.skyill.equalizer.sound.booster.audio.control.R;

import unnamed.EqualizerServiceBinder;
import unnamed.IEqualizerService;

/**
 * Owns the equalizer, bass-boost and virtualizer effects on the global output and keeps their
 * settings, so the mix outlives the screen and survives a restart.
 */
public class EQService extends Service {

    /**
     * Started with this action, the service announces the stop and stops itself.
     */
    public static final String ACTION_STOP = "kx.com.app.equalizer.ACTION_STOP";
    /**
     * Sent just before the service stops on ACTION_STOP.
     */
    public static final String ACTION_EQ_STOPPED = "kx.com.app.equalizer.ACTION_EQ_STOPPED";
    /**
     * Sent after each setEnabled call through the binder.
     */
    public static final String ACTION_EQ_STATE_CHANGED = "kx.com.app.equalizer.ACTION_EQ_STATE_CHANGED";
    /**
     * Sent once for every music play-state broadcast the service hears.
     */
    public static final String ACTION_MUSIC_STATE_CHANGED = "kx.com.app.equalizer.ACTION_MUSIC_STATE_CHANGED";

    /**
     * True from onCreate until onDestroy of an instance.
     */
    public static boolean running = false;
    public static boolean firstConnection = true;
    public static boolean activityReady = false;
    public static String presetName;
    public static int visualizerType = 0;
    /**
     * The music stream's top volume, read in onCreate; getVolume reports on the same stream.
     */
    public static int maxVolume;
    /**
     * Bass and virtualizer strengths both run 0..1000, the range of the platform effects.
     */
    public static int maxBassStrength = 1000;
    public static int maxVirtualizerStrength = 1000;

    /**
     * One id for the foreground notification and its refreshes, so a re-post replaces it rather
     * than adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "equalizer";

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private AudioManager audioManager;
    private SharedPreferences settings;

    // music players announce play and pause with this broadcast; the screen hears it as ours
    private BroadcastReceiver musicStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendBroadcast(new Intent(ACTION_MUSIC_STATE_CHANGED));
        }
    };

    private final IEqualizerService.Stub binder = new IEqualizerService.Stub() {
        @Override
        public int getBandLevel(int band) {
            // The effect keeps millibels and the binder works in whole decibels; integer division
            // truncates toward zero, so 750 mB reads as 7 and -750 as -7.
            return equalizer.getBandLevel((short) band) / 100;
        }

        @Override
        public void setBandLevel(int band, int level) {
            // Level 7 becomes 700 mB; the short cast holds any level within ±327.
            equalizer.setBandLevel((short) band, (short) (level * 100));
            // The binder's level, not millibels, is stored under "band" plus the index, the key
            // onCreate reads back; apply writes in the background.
            settings.edit().putInt("band" + band, level).apply();
        }

        @Override
        public String[] getBandFrequencies() {
            String[] labels = new String[equalizer.getNumberOfBands()];
            for (int i = 0; i < labels.length; i++) {
                // Centre frequencies come in milliHertz, so 60000 becomes 60 Hz.
                int hz = equalizer.getCenterFreq((short) i) / 1000;
                // Below 1000 Hz the label reads like "60Hz"; above it integer division drops the
                // remainder, so 3600 Hz reads "3kHz".
                labels[i] = hz < 1000 ? hz + "Hz" : hz / 1000 + "kHz";
            }
            return labels;
        }

        @Override
        public int getVolume() {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public void setVolume(int volume) {
            // Flag 0 changes the level without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        @Override
        public int getBassStrength() {
            return bassBoost.getRoundedStrength();
        }

        @Override
        public void setBassStrength(int strength) {
            // The short cast holds the whole 0..1000 strength range.
            bassBoost.setStrength((short) strength);
            settings.edit().putInt("bass", strength).apply();
        }

        @Override
        public int getVirtualizerStrength() {
            return virtualizer.getRoundedStrength();
        }

        @Override
        public void setVirtualizerStrength(int strength) {
            virtualizer.setStrength((short) strength);
            settings.edit().putInt("virtualizer", strength).apply();
        }

        @Override
        public boolean isEnabled() {
            return equalizer.getEnabled();
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The three effects switch together; the stored flag is what onCreate applies to a new
            // instance.
            applyEnabled(enabled);
            settings.edit().putBoolean("enabled", enabled).apply();
            // Sent after the effects have switched, so a receiver that queries isEnabled sees the
            // new state.
            sendBroadcast(new Intent(ACTION_EQ_STATE_CHANGED));
        }

        @Override
        public void notifyPresetChanged(boolean refresh) {
            // presetName is a static the caller sets before this call; only its current value is
            // saved.
            settings.edit().putString("preset", presetName).apply();
            // With refresh, the notification is rebuilt under NOTIFICATION_ID so its text shows
            // the new presetName.
            if (refresh) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Priority 0 on session 0 attaches each effect to the global output mix rather than to one
        // player.
        equalizer = new Equalizer(0, 0);
        bassBoost = new BassBoost(0, 0);
        virtualizer = new Virtualizer(0, 0);

        // restore the saved mix; bands that were never set are flat
        settings = getSharedPreferences("eq_service", 0);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            equalizer.setBandLevel(band, (short) (settings.getInt("band" + band, 0) * 100));
        }
        bassBoost.setStrength((short) settings.getInt("bass", 0));
        virtualizer.setStrength((short) settings.getInt("virtualizer", 0));
        // A first run, with nothing stored, starts with the effects on.
        applyEnabled(settings.getBoolean("enabled", true));
        // The saved preset name, or entry 3 of the preset_valune array when none is stored.
        presetName = settings.getString("preset", getResources().getStringArray(R.array.preset_valune)[3]);

        // Unregistered in onDestroy, so it only lives as long as this instance.
        registerReceiver(musicStateReceiver, new IntentFilter("com.android.music.playstatechanged"));

        // From API 26 a notification needs its channel, so the channel is created before
        // startForeground posts.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart under START_STICKY the intent can be null; any start other than
        // ACTION_STOP leaves the service running.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // Broadcast before stopping so an open screen can close itself; the notification is
            // then removed and stopSelf leads to onDestroy.
            sendBroadcast(new Intent(ACTION_EQ_STOPPED));
            stopForeground(true);
            stopSelf();
        }
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Each effect holds native resources until released; running turns false only after all
        // three are freed.
        unregisterReceiver(musicStateReceiver);
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        running = false;
        super.onDestroy();
    }

    private void applyEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        virtualizer.setEnabled(enabled);
    }

    // tapping it opens the screen with the action that start_equalizer_from_notification acts on
    private Notification buildNotification() {
        Intent intent = new Intent(this, EQActivity.class).setAction(EqualizerServiceBinder.packageName + ".EQActivity");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds; from
        // API 31 its mutability must be stated, here immutable.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // Ongoing keeps the notification from being swiped away while the service runs.
        return builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(presetName)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
