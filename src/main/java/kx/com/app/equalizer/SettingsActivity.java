package kx.com.app.equalizer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.skyill.equalizer.sound.booster.audio.control.R;

/**
 * The settings that EQActivity reads from the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
