package com.android.inputmethod.latin.personalization;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellaria.simplekeyboard.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The words that the keyboard learns from the user, and their hourly decay. Each dictionary is a
 * preferences file of counts: the user history dictionary counts "language previous word", the
 * personalization dictionary "language word" for words that the language's word list lacks.
 */
public final class PersonalizationHelper {
    private static final String USER_HISTORY = "user_history_dictionary";
    private static final String PERSONALIZATION = "personalization_dictionary";

    private PersonalizationHelper() {}

    /** Counts word as following previousWord. */
    public static void addToUserHistory(Context context, String language, String previousWord, String word) {
        count(context, USER_HISTORY, language + " " + previousWord + " " + word);
    }

    public static void addToPersonalization(Context context, String language, String word) {
        count(context, PERSONALIZATION, language + " " + word);
    }

    /** The words that followed previousWord, most counted first. */
    public static List<String> getNextWords(Context context, String language, String previousWord) {
        return mostCounted(context, USER_HISTORY, language + " " + previousWord + " ");
    }

    /** The language's learned words, most counted first. */
    public static List<String> getPersonalizedWords(Context context, String language) {
        return mostCounted(context, PERSONALIZATION, language + " ");
    }

    public static void decayUserHistoryDictionaries() {
        decay(USER_HISTORY);
    }

    public static void decayPersonalizationDictionaries() {
        decay(PERSONALIZATION);
    }

    private static SharedPreferences open(Context context, String dictionary) {
        return context.getSharedPreferences(dictionary, Context.MODE_PRIVATE);
    }

    private static void count(Context context, String dictionary, String key) {
        SharedPreferences prefs = open(context, dictionary);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private static List<String> mostCounted(Context context, String dictionary, String prefix) {
        final Map<String, ?> counts = open(context, dictionary).getAll();
        List<String> keys = new ArrayList<>();
        for (String key : counts.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        Collections.sort(keys, (a, b) -> (Integer) counts.get(b) - (Integer) counts.get(a));
        List<String> words = new ArrayList<>();
        for (String key : keys) {
            words.add(key.substring(prefix.length()));
        }
        return words;
    }

    /** Every count of every language goes down by one; an entry that reaches zero is forgotten. */
    private static void decay(String dictionary) {
        SharedPreferences prefs = open(App.getInstance(), dictionary);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            int count = (Integer) entry.getValue() - 1;
            if (count > 0) {
                editor.putInt(entry.getKey(), count);
            } else {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
