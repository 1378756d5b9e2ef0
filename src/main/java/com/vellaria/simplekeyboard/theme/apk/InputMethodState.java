/*
 * Reports whether this keyboard is enabled and whether it is the current input method, as one of
 * four int codes, using InputMethodChecker against the system InputMethodManager.
 */
package com.vellaria.simplekeyboard.theme.apk;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodChecker;
import com.vellaria.simplekeyboard.App;

/**
 * Determine the input method is current default editor.
 */

public class InputMethodState {

    public static final int STATE_NOT_ENABLED = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_ENABLED_AND_DEFAULT = 3;
    public static final int STATE_DEFAULT_ONLY = 4;

    /**
     * Each of the four pairs of flags maps to one code, and no code is 2. The last branch covers a
     * keyboard that is current but not enabled.
     */
    public static int getInputMethodState() {
        InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        final boolean inputMethodIsEnabled = InputMethodChecker.isImeEnabled(
                App.getInstance(), imm);
        final boolean inputMethodIsDefault = InputMethodChecker.isImeCurrent(
                App.getInstance(), imm);

        if (!inputMethodIsEnabled && !inputMethodIsDefault) {
            return STATE_NOT_ENABLED;
        } else if (inputMethodIsEnabled && !inputMethodIsDefault) {
            return STATE_ENABLED;
        } else if (inputMethodIsEnabled && inputMethodIsDefault) {
            return STATE_ENABLED_AND_DEFAULT;
        } else {
            return STATE_DEFAULT_ONLY;
        }
    }
}
