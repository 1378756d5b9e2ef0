/*
 * Converts between additional input-method subtypes and their stored string. Parsing splits the
 * string into entries on ';' and each entry on ':' into a locale and a layout, then builds a
 * keyboard-mode subtype whose extra value names the layout. Serializing reads each subtype's
 * locale and layout back out of it. A round trip lowercases the layout and writes "qwerty" for a
 * subtype that names none.
 */
package com.android.inputmethod.latin.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Additional subtypes (a locale with a keyboard layout the user chose) and their stored form:
 * "locale:layout" entries joined by ";", e.g. "de:qwertz;fr:azerty".
 */
public class AdditionalSubtypeUtils {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    public static final String IS_ADDITIONAL_SUBTYPE = "isAdditionalSubtype";

    private static final String PREF_SUBTYPE_SEPARATOR = ";";
    private static final String LOCALE_AND_LAYOUT_SEPARATOR = ":";

    public static InputMethodSubtype createAdditionalSubtype(String locale, String layout) {
        // For layout "qwertz" the extra value is
        // "KeyboardLayoutSet=qwertz,AsciiCapable,isAdditionalSubtype", which getKeyboardLayoutSet
        // later reads back by its key.
        String extraValue = KEYBOARD_LAYOUT_SET + "=" + layout + ",AsciiCapable,"
                + IS_ADDITIONAL_SUBTYPE;
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(extraValue)
                .setIsAsciiCapable(true)
                .build();
    }

    /** Parses the stored string; entries that are not "locale:layout" are skipped. */
    public static InputMethodSubtype[] createAdditionalSubtypesArray(String prefSubtypes) {
        ArrayList<InputMethodSubtype> subtypes = new ArrayList<>();
        // A null or empty string yields an empty array.
        if (!TextUtils.isEmpty(prefSubtypes)) {
            for (String prefSubtype : prefSubtypes.split(PREF_SUBTYPE_SEPARATOR)) {
                // An entry like "de" or "de:" gives one part and "de:a:b" gives three, so all of
                // them are skipped; ":qwertz" gives two parts but is skipped for its empty locale.
                String[] parts = prefSubtype.split(LOCALE_AND_LAYOUT_SEPARATOR);
                if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                    subtypes.add(createAdditionalSubtype(parts[0], parts[1]));
                }
            }
        }
        return subtypes.toArray(new InputMethodSubtype[subtypes.size()]);
    }

    public static String createPrefSubtypes(InputMethodSubtype[] subtypes) {
        StringBuilder sb = new StringBuilder();
        for (InputMethodSubtype subtype : subtypes) {
            // The separator goes only between entries, so an empty array gives "" and a single
            // subtype gives no ';' at all.
            if (sb.length() > 0) {
                sb.append(PREF_SUBTYPE_SEPARATOR);
            }
            sb.append(subtype.getLocale()).append(LOCALE_AND_LAYOUT_SEPARATOR)
                    .append(getKeyboardLayoutSet(subtype));
        }
        return sb.toString();
    }

    /** The layout named in the subtype's extra value, lower case, or "qwerty" when none is. */
    public static String getKeyboardLayoutSet(InputMethodSubtype subtype) {
        String layout = subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
        return TextUtils.isEmpty(layout) ? "qwerty" : layout.toLowerCase(Locale.ROOT);
    }
}
