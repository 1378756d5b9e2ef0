/*
 * Wraps an ordered word list in a read-only view that size, isEmpty and getWord read through.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The words offered for the word being typed, best first.
 */
public class SuggestedWords {
    public static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<String>());

    public final List<String> words;

    public SuggestedWords(List<String> words) {
        // The view wraps the given list without copying it, so later changes to that list show
        // through.
        this.words = Collections.unmodifiableList(words);
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public int size() {
        return words.size();
    }

    public String getWord(int index) {
        return words.get(index);
    }
}
