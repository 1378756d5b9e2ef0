package com.android.inputmethod.latin;

/**
 * Where the suggestion thread hands its results; called on that thread.
 */
public interface SuggestionCallbacks {
    /** New words for the word being typed; finished is true when that word has ended. */
    void update(SuggestedWords words, boolean finished);

    /** The word has ended and the dispatcher stopped; called after update. */
    void finish(SuggestedWords words);

    interface SuggestionListener {
        void onSuggestions(SuggestedWords suggestions);
    }
}
