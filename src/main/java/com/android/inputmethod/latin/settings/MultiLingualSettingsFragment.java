/*
 * Builds the multilingual settings screen from its XML resource. When the feature flag is off, it
 * then removes the two language-switch preferences.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;

import com.vellaria.simplekeyboard.R;

public final class MultiLingualSettingsFragment extends PreferenceBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_screen_multilingual);
        // The preference keys below must match the keys in the loaded resource.
        if (!ImeSettings.ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS) {
            removePreference("pref_show_language_switch_key");
            removePreference("pref_include_other_imes_in_language_switch_list");
        }
    }
}
