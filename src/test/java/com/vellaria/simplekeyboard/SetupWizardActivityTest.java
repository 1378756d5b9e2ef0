/*
 * Robolectric tests of the setup flow that takes the keyboard from installed to enabled and
 * current. launch resolves the package's launcher intent, checks that it names the wizard, and
 * builds the wizard from it. appPrefs opens the named preferences file where launches are counted.
 * ImeTestState.set fixes what the system reports before each step. onWindowFocusChanged(true) is
 * called by hand where a device would give focus back to a screen. The tests cover the direct
 * handoff to home, the two steps through system settings and the picker, and the picker's hint
 * screen.
 */
package com.vellaria.simplekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.simplekeyboard.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private static SharedPreferences appPrefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
    }

    /**
     * Going through the launcher intent also checks the manifest: the wizard must be the launcher
     * activity.
     */
    private static SetupWizardActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SetupWizardActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SetupWizardActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherCountsOpensAndOpensHomeOnceWhenKeyboardIsEnabledAndCurrent() {
        // Already enabled and current, so there is nothing to set up.
        ImeTestState.set(true, true);
        SetupWizardActivity wizard = launch();
        assertTrue(wizard.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // The first launch starts exactly one activity.
        assertNull(shadowOf(wizard).getNextStartedActivity());
        launch();
        // Each launch adds one to pre_open_count, including those that go straight home, so two
        // launches give 2.
        assertEquals(2, appPrefs().getInt("pre_open_count", 0));
    }

    @Test
    public void stepsLeadThroughSettingsAndTheChooserToHome() {
        ImeTestState.set(false, false);
        SetupWizardActivity wizard = launch();
        ShadowActivity shadow = shadowOf(wizard);
        Button first = wizard.findViewById(R.id.btn_foto_activity_main_first_setp);
        Button second = wizard.findViewById(R.id.btn_foto_activity_main_second_setp);
        assertFalse(wizard.isFinishing());
        assertTrue(first.isEnabled());
        // Neither enabled nor current, so only the first step can be pressed.
        assertFalse(second.isEnabled());

        wizard.findViewById(R.id.userprotocol_tv).performClick();
        assertEquals("https://privacy-policy.example/", shadow.getNextStartedActivity().getDataString());

        first.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.getNextStartedActivity().getAction());
        // The helper screen is started with a delay; 300 ms of main-looper time brings it due
        // after the settings intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent enable = shadow.getNextStartedActivity();
        assertEquals(Setup1WizardActivity.class.getName(), enable.getComponent().getClassName());
        ActivityController<Setup1WizardActivity> dialogHost =
                Robolectric.buildActivity(Setup1WizardActivity.class, enable).setup();
        // Setup1WizardActivity shows its instructions in a dialog as soon as it is set up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Find Simple Keyboard in the list, turn it on, then come back here.",
                ((TextView) dialog.findViewById(R.id.setup_wizard_dialog)).getText().toString());
        dialog.findViewById(R.id.foto_wizard_enable_bt).performClick();
        // The host finishes only after the work queued by the button runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogHost.get().isFinishing());

        // The keyboard is turned on in the system settings: the poll brings the wizard back.
        ImeTestState.set(true, false);
        // Within 200 ms of looper time, the wizard's poll sees the enabled state and restarts the
        // wizard with CLEAR_TOP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent back = shadow.getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // On a device, coming back would give the wizard focus, and the focus gain is what makes
        // it re-check the state.
        wizard.onWindowFocusChanged(true);
        assertFalse(first.isEnabled());
        assertTrue(second.isEnabled());

        second.performClick();
        assertEquals(ChooseKeyboardActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // The toast tells the user what to pick in the system's input method picker.
        assertEquals("Choose Simple Keyboard in the list", ShadowToast.getTextOfLatestToast());
        ImeTestState.set(true, true);
        // Once the keyboard is also current, the next focus gain sends the wizard home and
        // finishes it.
        wizard.onWindowFocusChanged(true);
        assertEquals(MainActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void chooserShowsThePickerWithItsHintAndFinishesWhenThePickerCloses() {
        ActivityController<ChooseKeyboardActivity> controller =
                Robolectric.buildActivity(ChooseKeyboardActivity.class).create().start();
        ChooseKeyboardActivity chooser = controller.get();
        chooser.onWindowFocusChanged(true);

        // The hint is added straight to the window manager, so it is found as the last added view
        // there and not in the activity's layout.
        ShadowWindowManagerImpl windows = Shadow.extract(chooser.getWindowManager());
        List<View> views = windows.getViews();
        View hint = views.get(views.size() - 1);
        assertEquals(chooser.getString(R.string.foto_subtype_keyboard),
                ((TextView) hint.findViewById(R.id.switch_text)).getText().toString());
        ImageView image = hint.findViewById(R.id.step2_tips_input_container);
        // The step animation is already running once the hint shows.
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertFalse(chooser.isFinishing());

        // The picker took the focus; it comes back when the picker closes.
        chooser.onWindowFocusChanged(false);
        // A focus loss and then a gain is read as the picker closing, so the chooser finishes and
        // takes its hint off the window manager.
        chooser.onWindowFocusChanged(true);
        assertTrue(chooser.isFinishing());
        assertFalse(windows.getViews().contains(hint));
    }
}
