package com.android.inputmethod.latin.personalization;

/**
 * The hourly decay of learned words. The keyboard learns no words from the user: its suggestions
 * come from the installed word list alone, so there is no history to make forget.
 */
public final class PersonalizationHelper {
    private PersonalizationHelper() {}

    public static void decayUserHistoryDictionaries() {
        // No user history dictionary is kept.
    }

    public static void decayPersonalizationDictionaries() {
        // No personalization dictionary is kept.
    }
}
