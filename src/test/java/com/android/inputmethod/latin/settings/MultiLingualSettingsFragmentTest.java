/*
 * Checks which preferences MultiLingualSettingsFragment shows depending on the static ImeSettings
 * flag. It also opens the settings activity named in this keyboard's system input method entry,
 * whose first row reads Languages and starts LanguageSettingActivity.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.ui.LanguageSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiLingualSettingsFragmentTest {

    /**
     * The flag is static and would stay true for later tests in the same JVM, so it is set back
     * after each test.
     */
    @After
    public void restoreSetting() {
        ImeSettings.ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS = false;
    }

    private MultiLingualSettingsFragment show() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiLingualSettingsFragment fragment = new MultiLingualSettingsFragment();
        // commitNow attaches the fragment before returning, so its preferences can be looked up at
        // once.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void languageSwitchPreferencesFollowTheSetting() {
        // With the flag off, the languages entry is present and both switch-key entries are
        // absent.
        MultiLingualSettingsFragment fragment = show();
        assertNotNull(fragment.findPreference("pref_languages"));
        assertNull(fragment.findPreference("pref_show_language_switch_key"));
        assertNull(fragment.findPreference("pref_include_other_imes_in_language_switch_list"));

        // A new fragment is shown after the change, and only it is checked.
        ImeSettings.ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS = true;
        fragment = show();
        assertNotNull(fragment.findPreference("pref_show_language_switch_key"));
        assertNotNull(fragment.findPreference("pref_include_other_imes_in_language_switch_list"));
    }

    @Test
    public void theKeyboardsSettingsFromTheSystemListOpenTheLanguages() throws Exception {
        // The class named by getSettingsActivity in the keyboard's InputMethodInfo is loaded by
        // name and built as an Activity.
        Activity settings = Robolectric.buildActivity(Class.forName(ImeTestState
                .keyboardInfo(RuntimeEnvironment.getApplication()).getSettingsActivity())
                .asSubclass(Activity.class)).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        assertEquals("Languages", ((TextView) list.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        // The click is recorded by Robolectric as the next started activity rather than opening
        // it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(LanguageSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
