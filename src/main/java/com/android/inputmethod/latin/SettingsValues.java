package com.android.inputmethod.latin;

/**
 * The keyboard service's settings as LanguageUtils.initLanguageSetting receives them; it reads
 * none of them yet.
 */
public class SettingsValues {
}
