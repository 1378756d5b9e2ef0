/*
 * Holds a compile-time debug switch that is off, and a preference hook that does nothing.
 */
package com.android.inputmethod.latin.config;

import android.content.SharedPreferences;

public final class DebugConfig {
    public static final boolean DEBUG = false;

    private DebugConfig() {}

    public static void applyPreferences(SharedPreferences preferences) {
    }
}
