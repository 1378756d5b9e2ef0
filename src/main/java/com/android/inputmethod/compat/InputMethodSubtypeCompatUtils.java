package com.android.inputmethod.compat;

import android.os.Build;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Subtype checks that differ by API level.
 */
public class InputMethodSubtypeCompatUtils {

    /**
     * Whether the subtype's layout types ASCII: the subtype's own flag from API 19, else the
     * "AsciiCapable" key in its extra value.
     */
    public static boolean isAsciiCapable(InputMethodSubtype subtype) {
        if (Build.VERSION.SDK_INT >= 19 && subtype.isAsciiCapable()) {
            return true;
        }
        return subtype.containsExtraValueKey("AsciiCapable");
    }
}
