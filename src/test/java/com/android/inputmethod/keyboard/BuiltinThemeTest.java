/*
 * Checks each entry of BuiltinTheme.THEMES in turn. Choosing it through setTheme stores its id as
 * text under the layout preference key, and getCurrentThemeId reads it back. ThemeDataManager then
 * gives a builtin item whose name matches and whose two preview images resolve.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vellaria.simplekeyboard.theme.ThemeDataManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuiltinThemeTest {

    @Test
    public void chosenBuiltinThemeIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Before any setTheme call nothing is stored, so the first entry counts as the current
        // theme.
        assertEquals(BuiltinTheme.THEMES[0].themeId, BuiltinTheme.getCurrentThemeId(context));

        for (BuiltinTheme theme : BuiltinTheme.THEMES) {
            // The id goes in as a string, the same form the preference keeps and the next
            // assertion compares.
            BuiltinTheme.setTheme(String.valueOf(theme.themeId), prefs);
            assertEquals(String.valueOf(theme.themeId),
                    prefs.getString("pref_keyboard_layout_20110916", null));
            assertEquals(theme.themeId, BuiltinTheme.getCurrentThemeId(context));

            CustomThemeItem item = ThemeDataManager.getInstance().findBuiltinTheme(theme.themeId);
            assertEquals(theme.themeName, item.getThemeName());
            // Builtin items report type 0. A nonzero resource id shows that each preview path
            // names a drawable in the app.
            assertEquals(0, item.getType());
            assertNotEquals(0, ThemeFileHelper.getDrawableResId(context, item.getPreviewPhotoPath()));
            assertNotEquals(0, ThemeFileHelper.getDrawableResId(context, item.getMenuPreviewPotoPath()));
        }
    }
}
