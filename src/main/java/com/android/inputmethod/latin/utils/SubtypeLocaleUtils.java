/*
 * Maps a subtype's keyboard layout key to a display name. init fills a shared map once from three
 * string resources, keyed by each name lower-cased. getKeyboardLayoutSetDisplayName looks the
 * subtype's layout up in that map and otherwise falls back to the key upper-cased, so a call
 * before init still returns a name.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodSubtype;

import com.vellaria.simplekeyboard.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Display names of the keyboard layouts, read from the app's strings by init.
 */
public class SubtypeLocaleUtils {
    private static final HashMap<String, String> sLayoutDisplayNames = new HashMap<>();

    public static void init(Context context) {
        synchronized (sLayoutDisplayNames) {
            // A non-empty map means init already ran, so later calls change nothing, even with
            // another context.
            if (!sLayoutDisplayNames.isEmpty()) {
                return;
            }
            Resources res = context.getResources();
            for (int id : new int[]{R.string.layout_qwerty, R.string.layout_qwertz,
                    R.string.layout_azerty}) {
                String name = res.getString(id);
                sLayoutDisplayNames.put(name.toLowerCase(Locale.ROOT), name);
            }
        }
    }

    /** "QWERTY", "QWERTZ" or "AZERTY" for the layout in the subtype's extra value. */
    public static String getKeyboardLayoutSetDisplayName(InputMethodSubtype subtype) {
        String layout = AdditionalSubtypeUtils.getKeyboardLayoutSet(subtype);
        synchronized (sLayoutDisplayNames) {
            String name = sLayoutDisplayNames.get(layout);
            // A layout missing from the map, such as "dvorak", comes back as "DVORAK".
            return name != null ? name : layout.toUpperCase(Locale.ROOT);
        }
    }
}
