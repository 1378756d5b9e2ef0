/*
 * Tests the settings panel that the logo button opens on a running keyboard: the theme strip,
 * entries that start other screens, the lucky entry with no network, and going back to the keys.
 * RunningKeyboard hosts the keyboard for each test, openPanel returns the panel, and find and
 * keyboardShown read the current keyboard views. Started activities are taken in order from the
 * shadow application, so each read consumes one intent.
 */
package com.vellaria.simplekeyboard.ui.SettingIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.skin.TemplateSkinActivity;
import com.vellaria.simplekeyboard.ui.LanguageSettingActivity;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingIndexViewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Class name of the next started activity; it fails if nothing was started.
     */
    private String nextStarted() {
        return shadowApp.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void themeStripOpensTheTemplateScreenOrAppliesABuiltInTheme() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        SettingIndexView panel = (SettingIndexView) kb.openPanel(R.id.imageButton_logo);
        panel.findViewById(R.id.ll_setting_index_theme).performClick();
        RunningKeyboard.idleFor(100);
        assertTrue(panel.findViewById(R.id.ll_setting_themes_container).isShown());
        RecyclerView strip = panel.findViewById(R.id.recyclerview_setting_themes);
        // The current theme (the first built-in), the other built-in, the template theme.
        assertEquals(3, strip.getAdapter().getItemCount());
        // Scrolls and idles so that position 2 is laid out; findViewHolderForAdapterPosition
        // returns null for a row that is not.
        strip.scrollToPosition(2);
        RunningKeyboard.idleFor(50);
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.draweeview_theme_item).performClick();
        Intent template = shadowApp.getNextStartedActivity();
        assertEquals(TemplateSkinActivity.class.getName(), template.getComponent().getClassName());
        // The template theme's id is passed in the json_id extra.
        assertEquals(1000000, template.getIntExtra("json_id", 0));

        // The current keyboard view is kept so the check below can show that applying a theme
        // replaced it.
        View keys = kb.find(R.id.keyboard_view);
        // Position 1 is the other built-in theme; tapping it makes that theme current and the keys
        // are rebuilt, so a different view is found.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.draweeview_theme_item).performClick();
        RunningKeyboard.idle();
        assertEquals(BuiltinTheme.THEMES[1].themeId, BuiltinTheme.getCurrentThemeId(app));
        assertNotSame(keys, kb.find(R.id.keyboard_view));
    }

    @Test
    public void themeStripOpensWhenTheCurrentDiyThemeIsGone() {
        // The current theme id is set to one for which no DIY theme exists.
        BuiltinTheme.setTheme("20001", PreferenceManager.getDefaultSharedPreferences(app));
        RunningKeyboard kb = new RunningKeyboard("en_US");
        SettingIndexView panel = (SettingIndexView) kb.openPanel(R.id.imageButton_logo);
        panel.findViewById(R.id.ll_setting_index_theme).performClick();
        RunningKeyboard.idleFor(100);
        // The two built-ins and the template theme; no DIY theme to put first.
        assertEquals(3, ((RecyclerView) panel.findViewById(R.id.recyclerview_setting_themes)).getAdapter().getItemCount());
    }

    @Test
    public void entriesOpenTheirScreensTheLuckyEntrySaysOfflineBackGoesToTheKeys() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        SettingIndexView panel = (SettingIndexView) kb.openPanel(R.id.imageButton_logo);
        panel.findViewById(R.id.ll_setting_index_language).performClick();
        assertEquals(LanguageSettingActivity.class.getName(), nextStarted());
        // The rate entry opens the store page with ACTION_VIEW.
        panel.findViewById(R.id.ll_setting_index_rate).performClick();
        Intent rate = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.vellaria.simplekeyboard", rate.getDataString());
        // The settings entry starts MainActivity with the first-page flag set.
        panel.findViewById(R.id.ll_setting_index_setting).performClick();
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(AppConstants.SHOW_FIRST_PAGE_FLAG_KEY, false));

        // With no active network, the lucky entry only shows the network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        panel.findViewById(R.id.ll_setting_ad_lucky).performClick();
        assertEquals(app.getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());

        // Reopens the strip; its more-themes button starts MainActivity.
        panel.findViewById(R.id.ll_setting_index_theme).performClick();
        panel.findViewById(R.id.foto_keyboard_more_theme).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
        // The strip's head returns to the entry list.
        panel.findViewById(R.id.setting_index_theme_head).performClick();
        assertTrue(panel.findViewById(R.id.ll_setting_index_container).isShown());
        // Back closes the panel and shows the keys again.
        panel.findViewById(R.id.back_keyboard).performClick();
        assertTrue(kb.keyboardShown());
    }
}
