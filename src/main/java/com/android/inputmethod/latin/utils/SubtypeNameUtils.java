/*
 * Names a subtype's locale in its own language with the first letter capitalised; "de_DE" becomes
 * Locale("de", "DE", "") and gives a name starting "Deutsch".
 */
package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

public class SubtypeNameUtils {

    /** The subtype's language (and country) named in that language, e.g. "Deutsch". */
    public static String getDisplayNameInSubtypeLocale(InputMethodSubtype subtype) {
        // The limit of 3 keeps any further underscores inside the variant part.
        String[] parts = subtype.getLocale().split("_", 3);
        Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "",
                parts.length > 2 ? parts[2] : "");
        String name = locale.getDisplayName(locale);
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
