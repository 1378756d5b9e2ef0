package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.LatinIME;

/**
 * Lets the rest of the app reach the running keyboard service.
 */
public class KeyboardHelper {

    /**
     * Makes the running keyboard service rebuild its view with the current theme; does nothing
     * when none runs.
     */
    public static void refreshKeyboard() {
        LatinIME latinIme = LatinIME.getRunningInstance();
        if (latinIme != null) {
            latinIme.reloadKeyboard();
        }
    }
}
