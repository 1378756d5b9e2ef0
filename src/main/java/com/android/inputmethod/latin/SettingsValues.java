package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.inputmethod.latin.settings.AdditionalSubtypeSettings;
import com.vellaria.simplekeyboard.R;

/**
 * The keyboard service's settings, as the settings screen stores them; read when the keyboard is
 * shown.
 */
public class SettingsValues {
    public final boolean soundOn;
    public final boolean vibrateOn;
    public final boolean gestureInputEnabled;
    public final boolean nextWordPrediction;

    public SettingsValues(SharedPreferences prefs, Resources res) {
        soundOn = AdditionalSubtypeSettings.readKeySoundEnabled(prefs, res);
        vibrateOn = AdditionalSubtypeSettings.readVibrationEnabled(prefs, res);
        // Both the build flag and the stored choice, as the settings screen combines them.
        boolean gestureBuildConfig = res.getBoolean(R.bool.config_gesture_input_enabled_by_build_config);
        gestureInputEnabled = gestureBuildConfig && prefs.getBoolean("gesture_input", gestureBuildConfig);
        nextWordPrediction = prefs.getBoolean("next_word_prediction",
                res.getBoolean(R.bool.config_default_next_word_prediction));
    }
}
