package com.android.inputmethod.latin.settings;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * Base of the keyboard's preference fragments.
 */
public abstract class PreferenceBase extends PreferenceFragment {

    /** Takes the preference with this key off the screen, if it is there. */
    protected void removePreference(String key) {
        PreferenceScreen screen = getPreferenceScreen();
        Preference preference = findPreference(key);
        if (screen != null && preference != null) {
            screen.removePreference(preference);
        }
    }
}
