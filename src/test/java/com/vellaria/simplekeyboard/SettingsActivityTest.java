/*
 * Robolectric tests of the settings screen. They check the defaults shown on a first open, that
 * toggled options reach the preferences by the time the screen is destroyed, and that a new
 * instance reads them back. They also check that the vibration option stays off on a device
 * without a vibrator, that the rate row starts a store view, and that a background tap finishes
 * the screen. checked and text read a check box state and a label by view ID. Each test builds its
 * own screen through Robolectric's activity controller.
 */
package com.vellaria.simplekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The cast throws ClassCastException if the ID no longer names a CheckBox, so a layout change
     * surfaces as a test error.
     */
    private static boolean checked(SettingsActivity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static String text(SettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsShowTheirDefaultsAreSavedOnPauseAndReadBack() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = controller.get();
        // With fresh preferences, sound is off, vibration, prediction and gestures are on, and the
        // lock screen option is off; each label mirrors its box.
        assertFalse(checked(screen, R.id.keysound_cb));
        assertEquals("Off", text(screen, R.id.keysound_tv));
        assertTrue(checked(screen, R.id.keyvibrate_cb));
        assertEquals("On", text(screen, R.id.keyvibrate_tv));
        assertTrue(checked(screen, R.id.keyprediction_cb));
        assertEquals("On", text(screen, R.id.keyprediction_tv));
        assertTrue(checked(screen, R.id.gesture_fs));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gesture_container_rl).getVisibility());
        assertFalse(checked(screen, R.id.set_screen_lock_checkbox));
        assertEquals("Off (contains ads)", text(screen, R.id.set_screen_lock));

        // Four options are flipped and prediction is left alone, so its saved value must still
        // come out as true below.
        screen.findViewById(R.id.keysound_cb).performClick();
        screen.findViewById(R.id.keyvibrate_cb).performClick();
        screen.findViewById(R.id.gesture_fs).performClick();
        screen.findViewById(R.id.set_screen_lock_checkbox).performClick();
        assertEquals("On", text(screen, R.id.keysound_tv));
        assertEquals("Off", text(screen, R.id.keyvibrate_tv));
        assertEquals("On (contains ads)", text(screen, R.id.set_screen_lock));
        // The preferences are read only after pause, stop and destroy, so the test relies on that
        // lifecycle to write the values.
        controller.pause().stop().destroy();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertTrue(prefs.getBoolean("sound_on", false));
        assertFalse(prefs.getBoolean("vibrate_on", true));
        // The gesture box is stored under gesture_input; its click unchecked it, so false is saved
        // even though the lookup default is true.
        assertFalse(prefs.getBoolean("gesture_input", true));
        assertTrue(prefs.getBoolean("next_word_prediction", false));
        // The lock screen option lives in a separate named preferences file, not the default one.
        assertTrue(screen.getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE)
                .getBoolean("is_show_locksceen", false));

        // A second instance must show the saved values, not the defaults.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(checked(again, R.id.keysound_cb));
        assertFalse(checked(again, R.id.keyvibrate_cb));
        assertFalse(checked(again, R.id.gesture_fs));
        assertTrue(checked(again, R.id.set_screen_lock_checkbox));
    }

    @Test
    public void vibrationStaysOffWithoutAVibrator() {
        Context app = RuntimeEnvironment.getApplication();
        // With no vibrator reported, the box stays unchecked even though the stored vibrate_on is
        // true.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrate_on", true).commit();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(checked(screen, R.id.keyvibrate_cb));
    }

    @Test
    public void rateRowOpensTheStorePageAndATapAroundCloses() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.rl_rate).performClick();
        // The rate row starts a VIEW intent whose data is a store details URI carrying the app's
        // package.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.vellaria.simplekeyboard", store.getDataString());

        // A click on the screen's outer layout finishes the activity.
        screen.findViewById(R.id.setting_rl).performClick();
        assertTrue(screen.isFinishing());
    }
}
