/*
 * Drives the themes tab of the main screen through its RecyclerView. openThemesTab sets the input
 * method state with setIme and then starts the main activity, and rows are found and clicked by
 * title through the shared test helpers. The effect of applying a theme is read from the default
 * SharedPreferences, from the activity started next, from the broadcasts sent and from each row's
 * in-use mark.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    /**
     * The app stores the chosen theme id here as a string under pref_keyboard_layout_20110916.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    private static RecyclerView openThemesTab() {
        setIme(true, true);
        return startMain().findViewById(R.id.recyclerview);
    }

    /**
     * Returns the visibility of the named row's in-use icon, VISIBLE or GONE, so a test can tell
     * which theme the list marks as current.
     */
    private static int inUseMark(RecyclerView list, String name) {
        return row(list, name).itemView.findViewById(R.id.iv_foto_resource_item_icon_theme_using).getVisibility();
    }

    @Test
    public void builtInThemeIsAppliedPreviewedAndMarkedInUse() {
        RecyclerView list = openThemesTab();
        // With no theme chosen yet, the one that the keyboard shows, theme 0.
        assertEquals(View.VISIBLE, inUseMark(list, "Dark"));
        assertEquals(View.GONE, inUseMark(list, "Light"));

        click(list, "Light");
        // Light is built-in theme 16, stored as the string "16".
        assertEquals("16", prefs.getString("pref_keyboard_layout_20110916", null));
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());
        assertEquals("com.vellaria.simplekeyboard.update.theme.action",
                shadowOf(app()).getBroadcastIntents().get(0).getAction());
        // The mark moves without reopening the tab, so the list refreshes its rows after an apply.
        assertEquals(View.VISIBLE, inUseMark(list, "Light"));
        assertEquals(View.GONE, inUseMark(list, "Dark"));

        // The grid's cells are spaced by font_item_margin.
        Rect offsets = new Rect();
        // The first item decoration is asked for a cell's offsets with an empty State; its top
        // offset must equal font_item_margin in pixels.
        list.getItemDecorationAt(0).getItemOffsets(offsets, list.getChildAt(1), list, new RecyclerView.State());
        assertEquals(app().getResources().getDimensionPixelSize(R.dimen.font_item_margin), offsets.top);
    }

    @Test
    public void eachKindOfThemeDoesWhatItsTypeSays() {
        // Saved before the tab opens, so the list loads this DIY theme along with the built-ins;
        // its id 20002 is what an apply stores.
        CustomThemeItem diy = new CustomThemeItem("", "/none/thumb.png", "Mine", 2, 20002, 20000);
        diy.setBackgroundPhotoPath("/none/background.png");
        ThemeDataManager.getInstance().saveDiyTheme(diy);
        RecyclerView list = openThemesTab();

        click(list, "Mine");
        assertEquals("20002", prefs.getString("pref_keyboard_layout_20110916", null));
        // A DIY theme also writes its background photo path under diy_background_path.
        assertEquals("/none/background.png", prefs.getString("diy_background_path", null));
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());

        click(list, "More themes");
        // More themes opens a store search, not a theme.
        assertEquals("https://play.google.com/store/search?q=keyboard%20theme&c=apps", nextStarted().getDataString());

        // Neon is not installed yet, so a tap opens its detail screen.
        click(list, "Neon");
        Intent detail = nextStarted();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());

        PackageInfo neon = new PackageInfo();
        neon.packageName = "com.fotoable.keyboard.theme.neon";
        neon.applicationInfo = new ApplicationInfo();
        neon.applicationInfo.packageName = neon.packageName;
        // Registering the package with the shadow package manager makes Neon count as installed.
        shadowOf(app().getPackageManager()).installPackage(neon);
        click(list, "Neon");
        // Once the package is installed, a tap points ApkResourceManager at it and opens the
        // preview.
        assertEquals(neon.packageName, ApkResourceManager.getInstance().getResourceUtil().getPackageName());
        assertEquals(".PreviewKeyboardActivity", nextStartedClass());

        click(list, "Customize");
        assertEquals(".CustomThemeActivity", nextStartedClass());

        click(list, "Template");
        Intent skin = nextStarted();
        assertEquals(".skin.TemplateSkinActivity", skin.getComponent().getShortClassName());
        // The template item passes its json id, 1000000, to the skin screen.
        assertEquals(1000000, skin.getIntExtra("json_id", 0));
    }
}
