package com.android.inputmethod.latin.settings;

/**
 * Switches of the keyboard's settings screens.
 */
public class ImeSettings {
    /**
     * The language switch key follows the added languages
     * (LanguageUtils.shouldShowLanguageSwitchKey), so its own preferences are off by default.
     */
    public static boolean ENABLE_SHOW_LANGUAGE_SWITCH_KEY_SETTINGS = false;
}
