package com.android.inputmethod.event;

/**
 * One key of the keyboard: its code (a code point, or -5 for delete) and the code point it types.
 */
public class KeyPress {
    public final int code;
    public final int value;

    public KeyPress(int code, int value) {
        this.code = code;
        this.value = value;
    }
}
