/*
 * Holds a fixed native library name in a class that cannot be instantiated.
 */
package com.android.inputmethod.latin.config;

public final class NativeLibrary {
    public static final String LIBRARY_NAME = "jni_latinime";
    private NativeLibrary() {}
}
