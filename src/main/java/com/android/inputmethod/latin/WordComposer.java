package com.android.inputmethod.latin;

/**
 * The word being typed: the letters since the last space, pick or cursor move.
 */
public class WordComposer {
    private final StringBuilder typedWord = new StringBuilder();

    public void add(int codePoint) {
        typedWord.appendCodePoint(codePoint);
    }

    public void deleteLast() {
        if (typedWord.length() > 0) {
            typedWord.setLength(typedWord.offsetByCodePoints(typedWord.length(), -1));
        }
    }

    public boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public String getTypedWord() {
        return typedWord.toString();
    }

    public void reset() {
        typedWord.setLength(0);
    }
}
