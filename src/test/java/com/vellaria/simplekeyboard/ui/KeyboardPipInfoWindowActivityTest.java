/*
 * Drives the get-it-now button of KeyboardPipInfoWindowActivity through the three keyboard states
 * that ImeTestState sets: not enabled, enabled but not current, and current. Each test builds the
 * prompt, clicks, then reads the intents and toasts that Robolectric recorded. Started intents
 * come back in order, so each getNextStartedActivity call consumes one. The first test goes on
 * into SetupStep1Activity, built from the intent the prompt queued, and taps its enable dialog.
 */
package com.vellaria.simplekeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.vellaria.simplekeyboard.ChooseKeyboardActivity;
import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.SetupStep1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPipInfoWindowActivityTest {

    @Test
    public void getItNowStartsSetupWhenKeyboardIsNotEnabled() {
        // Neither enabled nor current, which takes the setup path.
        ImeTestState.set(false, false);
        Activity prompt = Robolectric.buildActivity(KeyboardPipInfoWindowActivity.class).setup().get();
        prompt.findViewById(R.id.foto_keyboard_pip_get_it_now).performClick();

        assertTrue(prompt.isFinishing());
        // The input method settings open at once; step 1 is started only after the delay run
        // below.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(prompt).getNextStartedActivity().getAction());
        // Moves the main looper clock on by 300 ms so the delayed start of step 1 runs; the
        // settings intent was already consumed, so the next one is step 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent step1 = shadowOf(prompt).getNextStartedActivity();
        assertEquals(SetupStep1Activity.class.getName(), step1.getComponent().getClassName());
        SharedPreferences prefs = prompt.getSharedPreferences("com.fotoable.fotoime.pref",
                Context.MODE_PRIVATE);
        // The same click also records in the app's preferences that the first setup is over.
        assertTrue(prefs.getBoolean("first_setup_is_over", false));

        // The enable dialog of step 1: its button closes it and the screen, with a toast.
        ActivityController<SetupStep1Activity> step1Screen =
                Robolectric.buildActivity(SetupStep1Activity.class, step1).setup();
        // The latest dialog is the one that step 1 showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.foto_wizard_enable_bt).performClick();
        // Runs what the click posted before finishing and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step1Screen.get().isFinishing());
        step1Screen.destroy();
        assertEquals("Turn on Simple Keyboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getItNowOpensTheChooserWhenKeyboardIsEnabledButNotCurrent() {
        // Enabled but not current, so the button opens the keyboard chooser instead of the setup.
        ImeTestState.set(true, false);
        Activity prompt = Robolectric.buildActivity(KeyboardPipInfoWindowActivity.class).setup().get();
        prompt.findViewById(R.id.foto_keyboard_pip_get_it_now).performClick();

        assertTrue(prompt.isFinishing());
        assertEquals(ChooseKeyboardActivity.class.getName(),
                shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Choose Simple Keyboard in the list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getItNowDoesNothingWhenKeyboardIsCurrentAndContentTapCloses() {
        // Already current: the button does nothing, the prompt stays open and no activity is
        // started.
        ImeTestState.set(true, true);
        Activity prompt = Robolectric.buildActivity(KeyboardPipInfoWindowActivity.class).setup().get();
        prompt.findViewById(R.id.foto_keyboard_pip_get_it_now).performClick();
        assertFalse(prompt.isFinishing());
        assertNull(shadowOf(prompt).getNextStartedActivity());

        // A tap on the content view closes the prompt even in this state.
        prompt.findViewById(R.id.content).performClick();
        assertTrue(prompt.isFinishing());
    }
}
