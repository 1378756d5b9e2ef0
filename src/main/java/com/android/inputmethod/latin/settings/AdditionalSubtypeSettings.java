package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.R;

/**
 * The keyboard's stored settings that the settings screens read and write: key sound, vibration
 * and the additional subtypes (see AdditionalSubtypeUtils for their stored form).
 */
public class AdditionalSubtypeSettings {
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_ADDITIONAL_SUBTYPES = "additional_subtypes";

    public static boolean readKeySoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(PREF_SOUND_ON, res.getBoolean(R.bool.config_default_sound_enabled));
    }

    /** Always false on a device without a vibrator. */
    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        App app = App.getInstance();
        Vibrator vibrator = app == null ? null
                : (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator() && prefs.getBoolean(PREF_VIBRATE_ON,
                res.getBoolean(R.bool.config_default_vibration_enabled));
    }

    public static String readPrefAdditionalSubtypes(SharedPreferences prefs) {
        return prefs.getString(PREF_ADDITIONAL_SUBTYPES, "");
    }

    public static void writePrefAdditionalSubtypes(SharedPreferences prefs, String prefSubtypes) {
        prefs.edit().putString(PREF_ADDITIONAL_SUBTYPES, prefSubtypes).apply();
    }
}
