/*
 * Answers two questions about this keyboard: whether any enabled input method comes from this
 * app's package, and whether the system's default input method setting names this keyboard's
 * component.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.vellaria.simplekeyboard.utils.AppConstants;

/**
 * Whether this keyboard is enabled, and whether it is the current input method.
 */
public class InputMethodChecker {

    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeCurrent(Context context, InputMethodManager imm) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // Calling equals on the constant keeps a null setting from throwing and makes the method
        // return false.
        return AppConstants.IME_COMPONENT_NAME.equals(current);
    }
}
