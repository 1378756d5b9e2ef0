package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The keyboard themes that ship with the app, and the current theme id, which is kept in the
 * default preferences under THEME_KEY. Ids of other kinds of themes (theme packages, DIY and
 * template themes) are stored under the same key.
 */
public class BuiltinTheme {

    public static final String THEME_KEY = "pref_keyboard_layout_20110916";

    public static final BuiltinTheme[] THEMES = {
            new BuiltinTheme(0, "Dark", "theme_dark_menu_preview", "theme_dark_preview"),
            new BuiltinTheme(16, "Light", "theme_light_menu_preview", "theme_light_preview"),
    };

    public final int themeId;
    public final String themeName;
    /** Names of this app's drawables that show the theme. */
    public final String menuPreviewPhotoPath;
    public final String previewPhotoPath;

    private BuiltinTheme(int themeId, String themeName, String menuPreviewPhotoPath,
            String previewPhotoPath) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.menuPreviewPhotoPath = menuPreviewPhotoPath;
        this.previewPhotoPath = previewPhotoPath;
    }

    /**
     * The stored theme id, the first built-in theme's when none is stored, or -1 when the stored
     * value is not a number.
     */
    public static int getCurrentThemeId(Context context) {
        String id = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(THEME_KEY, String.valueOf(THEMES[0].themeId));
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void setTheme(String themeId, SharedPreferences prefs) {
        prefs.edit().putString(THEME_KEY, themeId).apply();
    }
}
