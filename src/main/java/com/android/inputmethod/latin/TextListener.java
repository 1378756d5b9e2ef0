package com.android.inputmethod.latin;

public interface TextListener {
    /**
     * @param text finished text (flag 1), or "" with flag 0 when the composing text was deleted.
     *             The caller reuses the object after the call, so keep a copy.
     */
    void onText(CharSequence text, int flag);
}
