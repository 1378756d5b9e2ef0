/*
 * Exercises MainActivity: the two tabs and the activation banner, how the banner's button and a
 * drawer item depend on the keyboard state set with setIme, the drawer and the screens it opens,
 * and the rate prompt. Most tests open the screen with startMain, which sets the stored open count
 * to 1. The rate test sets the count to 5 and builds the activity itself. Started activities and
 * services are read back in order from the shadow application, so each nextStarted call consumes
 * one intent.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vellaria.simplekeyboard.AboutActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.skin.DownloadSkinDetailService;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTabsAndBannerWhoseButtonStartsSetup() {
        // Not enabled, so the banner is shown and its button takes the setup path.
        setIme(false, false);
        MainActivity main = startMain();
        assertNotNull(main.getSupportActionBar());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Themes", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Fonts", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activate_keyboard_pip).getVisibility());
        // Started services without a component are skipped until the first explicit one, which
        // must be the skin detail service.
        Intent service;
        do { // the Facebook SDK asks for the advertising id service first
            service = shadowOf(app()).getNextStartedService();
        } while (service.getComponent() == null);
        assertEquals(DownloadSkinDetailService.class.getName(), service.getComponent().getClassName());

        // Input method settings open first; step 1 follows only after the delay run below.
        main.findViewById(R.id.activate_keyboard_pip_btn).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, nextStarted().getAction());
        // Moves the looper clock 300 ms forward so the delayed start of step 1 runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(".SetupStep1Activity", nextStartedClass());
    }

    @Test
    public void bannerFollowsTheKeyboardState() {
        // Enabled but not current: the banner still shows, but its button opens the chooser.
        setIme(true, false);
        MainActivity main = startMain();
        View banner = main.findViewById(R.id.activate_keyboard_pip);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.activate_keyboard_pip_btn).performClick();
        assertEquals(".ChooseKeyboardActivity", nextStartedClass());

        // The new state takes effect on a focus change, which hides the banner and sets the active
        // flag.
        setIme(true, true);
        main.onWindowFocusChanged(true);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(AppConstants.IS_KEYBOARD_ACTIVE);
    }

    /** Runs the drawer's slide: it moves as it is drawn. */
    private static void settle(View drawer) {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void drawerOpensItsScreens() {
        setIme(true, true);
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Simple Keyboard",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_head_text)).getText().toString());

        // The home item opens the drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(nav));
        // Back with the drawer open closes the drawer and leaves the activity running.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(nav));
        assertFalse(main.isFinishing());

        // performIdentifierAction runs an item as if it were tapped; each started screen is read
        // right after its item.
        nav.getMenu().performIdentifierAction(R.id.foto_nav_language, 0);
        assertEquals(".ui.LanguageSettingActivity", nextStartedClass());
        nav.getMenu().performIdentifierAction(R.id.foto_nav_setting, 0);
        assertEquals(".SettingsActivity", nextStartedClass());
        nav.getMenu().performIdentifierAction(R.id.foto_nav_about_us, 0);
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Builds About from the recorded intent to check the version text it shows.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 2.1.8",
                ((TextView) aboutActivity.findViewById(R.id.foto_about_version)).getText().toString());

        // Enabled but not current: the language item asks for the activation first.
        setIme(true, false);
        // The focus change re-reads the state; one queued intent is then discarded so the next
        // read is the language item's.
        main.onWindowFocusChanged(true);
        nextStarted();
        nav.getMenu().performIdentifierAction(R.id.foto_nav_language, 0);
        assertEquals(".ui.KeyboardPipInfoWindowActivity", nextStartedClass());
    }

    @Test
    public void ratePromptOnEveryFifthOpenUntilRated() {
        setIme(true, true);
        // An open count of 5, so this open shows the rate prompt.
        app().getSharedPreferences("com.fotoable.fotoime.pref", 0).edit().putInt("pre_open_count", 5).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The prompt fragment is added with an empty tag.
        Dialog dialog = ((FiveRateTipDialogFragment) main.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        View root = dialog.getWindow().getDecorView();
        // find searches the decor view depth-first, taking the first RatingBar and the Button
        // labelled Submit.
        find(root, RatingBar.class, null).setRating(2);
        find(root, Button.class, "Submit").performClick();
        ShadowLooper.idleMainLooper();
        // Two stars send feedback: a chooser wrapping a mail intent in EXTRA_INTENT, addressed to
        // FEEDBACK_EMAIL; the rated flag is set and the dialog closes.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FiveRateTipDialogFragment.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(AppPreferences.getPreHasRate());
        assertFalse(dialog.isShowing());

        // Rated: no prompt any more; the feedback button still opens it, and five stars rate.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
        main.findViewById(R.id.btnFeedback).performClick();
        ShadowLooper.idleMainLooper();
        root = ((FiveRateTipDialogFragment) main.getSupportFragmentManager().findFragmentByTag("")).getDialog()
                .getWindow().getDecorView();
        // Five stars open MARKET_URL instead of the mail.
        find(root, RatingBar.class, null).setRating(5);
        find(root, Button.class, "Submit").performClick();
        assertEquals(FiveRateTipDialogFragment.MARKET_URL, nextStarted().getDataString());
    }
}
