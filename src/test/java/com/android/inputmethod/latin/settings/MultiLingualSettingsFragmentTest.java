package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiLingualSettingsFragmentTest {

    @After
    public void restoreSetting() {
        ImeSettings.ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS = false;
    }

    private MultiLingualSettingsFragment show() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiLingualSettingsFragment fragment = new MultiLingualSettingsFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void languageSwitchPreferencesFollowTheSetting() {
        MultiLingualSettingsFragment fragment = show();
        assertNotNull(fragment.findPreference("pref_languages"));
        assertNull(fragment.findPreference("pref_show_language_switch_key"));
        assertNull(fragment.findPreference("pref_include_other_imes_in_language_switch_list"));

        ImeSettings.ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS = true;
        fragment = show();
        assertNotNull(fragment.findPreference("pref_show_language_switch_key"));
        assertNotNull(fragment.findPreference("pref_include_other_imes_in_language_switch_list"));
    }
}
