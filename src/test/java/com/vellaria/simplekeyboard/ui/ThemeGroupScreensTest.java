/*
 * Exercises three theme screens outside the main tab. ThemeMoreActivity is built from an intent
 * carrying a theme list and a group name; ThemeLocalFragment and ThemeCustomizeFragment are hosted
 * in a bare FragmentActivity. The @Before step turns the keyboard on and stores built-in theme 16,
 * so every apply that follows must overwrite that id. Rows are clicked by title, and the results
 * are read back from SharedPreferences and from the activity started next.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** ThemeMoreActivity, ThemeLocalFragment and ThemeCustomizeFragment, which nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeGroupScreensTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    @Before
    public void keyboardIsOn() {
        setIme(true, true);
        // Sets the static IS_KEYBOARD_ACTIVE flag alongside setIme and stores theme 16, so
        // applying Dark must change the stored id from 16 to 0.
        AppConstants.IS_KEYBOARD_ACTIVE = true;
        prefs.edit().putString("pref_keyboard_layout_20110916", "16").apply();
    }

    /**
     * Adds the fragment to a fresh FragmentActivity with commitNow, then idles the main looper so
     * work posted during creation runs before the list is read; returns the RecyclerView with the
     * given id from the fragment's view.
     */
    private static RecyclerView host(Fragment fragment, int listId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment.getView().findViewById(listId);
    }

    @Test
    public void moreScreenShowsItsGroupWithTheAdSlotAndAppliesThemes() {
        ArrayList<CustomThemeItem> themes = new ArrayList<>();
        themes.add(ThemeDataManager.getInstance().findBuiltinTheme(0));
        themes.add(ThemeDataManager.getInstance().findBuiltinTheme(16));
        CustomThemeItem neon = new CustomThemeItem("", "file:///none/photo/neon.png", "Neon", 3, 10001, 0);
        neon.setThemePackageName("com.fotoable.keyboard.theme.neon");
        neon.setDownloadUrl("https://play.google.com/store/apps/details?id=com.fotoable.keyboard.theme.neon");
        themes.add(neon);
        // A fourth entry of the link type, which the app shows under the title More themes.
        themes.add(new CustomThemeItem("", "theme_link_preview", "More themes", 4, 0, 0));
        Intent intent = new Intent(app(), ThemeMoreActivity.class)
                .putParcelableArrayListExtra(ThemeMoreActivity.EXTRA_THEMES, themes)
                .putExtra(ThemeMoreActivity.EXTRA_GROUP_NAME, "Popular");
        ThemeMoreActivity more = Robolectric.buildActivity(ThemeMoreActivity.class, intent).setup().get();

        assertEquals("Popular", ((TextView) more.findViewById(R.id.tv_foto_theme_more_title)).getText().toString());
        RecyclerView list = more.findViewById(R.id.recyclerview_foto_theme_more);
        // Four themes go in and five items come out, so the adapter adds one row of its own;
        // position 4 reports view type 0.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(4));

        click(list, "Dark");
        // Dark is built-in theme 0, so the 16 stored in @Before becomes 0.
        assertEquals("0", prefs.getString("pref_keyboard_layout_20110916", null));
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());
        click(list, "Neon");
        // Neon has a package name but is not installed, so a tap opens the detail screen.
        assertEquals(".ui.ThemeDetailActivity", nextStartedClass());

        more.findViewById(R.id.iv_foto_theme_more_back).performClick();
        // The back arrow finishes the activity.
        assertTrue(more.isFinishing());

        // Started without themes, the grid is empty.
        more = Robolectric.buildActivity(ThemeMoreActivity.class).setup().get();
        RecyclerView empty = more.findViewById(R.id.recyclerview_foto_theme_more);
        assertEquals(0, empty.getAdapter().getItemCount());
    }

    @Test
    public void localScreenExpandsThePreinstalledGroupAndAppliesATheme() {
        // A pager may mark a page visible before it is attached.
        ThemeLocalFragment local = new ThemeLocalFragment();
        // The hint is set before the fragment is attached, and hosting must still work.
        local.setUserVisibleHint(true);
        RecyclerView list = host(local, R.id.recyclerview_foto_theme_local);
        // At first only one row is present, the preinstalled group collapsed.
        assertEquals(1, list.getAdapter().getItemCount());

        // A tap on the group row expands it once the looper runs, adding one theme row.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());

        click(list, "Dark");
        assertEquals("0", prefs.getString("pref_keyboard_layout_20110916", null));
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());
    }

    @Test
    public void customizeScreenOpensTheEditorAndAppliesADiyTheme() {
        CustomThemeItem diy = new CustomThemeItem("", "/none/thumb.png", "Mine", 2, 20002, 20000);
        diy.setBackgroundPhotoPath("/none/background.png");
        // The DIY theme is saved before the fragment exists, so the fragment's list includes it.
        ThemeDataManager.getInstance().saveDiyTheme(diy);
        ThemeCustomizeFragment customize = new ThemeCustomizeFragment();
        customize.setUserVisibleHint(true);
        RecyclerView list = host(customize, R.id.recyclerview_customize);

        // The Customize entry opens the theme editor activity.
        click(list, "Customize");
        assertEquals(".CustomThemeActivity", nextStartedClass());
        click(list, "Mine");
        assertEquals("20002", prefs.getString("pref_keyboard_layout_20110916", null));
        // As on the themes tab, applying a DIY theme stores both its id and its background path.
        assertEquals("/none/background.png", prefs.getString("diy_background_path", null));
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());
    }
}
