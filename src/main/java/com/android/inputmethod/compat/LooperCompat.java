package com.android.inputmethod.compat;

import android.os.Build;
import android.os.Looper;

public final class LooperCompat {
    private LooperCompat() {}

    /** Lets the messages already due run first where the platform can (API 18 and up). */
    public static void quit(Looper looper) {
        if (Build.VERSION.SDK_INT >= 18) {
            looper.quitSafely();
        } else {
            looper.quit();
        }
    }
}
