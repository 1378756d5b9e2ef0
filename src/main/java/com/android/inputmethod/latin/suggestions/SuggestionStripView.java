package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestedWords;
import com.vellaria.simplekeyboard.R;

/**
 * The strip of suggestions for the word being typed: the first words in its word views, and all of
 * them in InputView's list (the more-suggestions panel) after a tap on its arrow. A tap on a word
 * types it.
 */
public class SuggestionStripView extends RelativeLayout implements View.OnClickListener {
    private SuggestedWords suggestedWords = SuggestedWords.EMPTY;
    private ViewGroup wordViews;
    private LatinIME latinIme;
    private boolean moreSuggestionsShowing;

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wordViews = (ViewGroup) findViewById(R.id.suggestion_words);
        for (int i = 0; i < wordViews.getChildCount(); i++) {
            wordViews.getChildAt(i).setOnClickListener(this);
        }
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public SuggestedWords getSuggestedWords() {
        return suggestedWords;
    }

    public void setSuggestions(SuggestedWords words) {
        suggestedWords = words;
        for (int i = 0; i < wordViews.getChildCount(); i++) {
            TextView wordView = (TextView) wordViews.getChildAt(i);
            wordView.setText(i < words.size() ? words.getWord(i) : "");
            wordView.setVisibility(i < words.size() ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View wordView) {
        int index = wordViews.indexOfChild(wordView);
        if (index < suggestedWords.size()) latinIme.pickSuggestion(suggestedWords.getWord(index));
    }

    /** Lists all the words in place of the keys. */
    public void showMoreSuggestions(InputView inputView) {
        if (suggestedWords.isEmpty()) return;
        moreSuggestionsShowing = true;
        inputView.showSuggestionList(suggestedWords.words);
    }

    public boolean isShowingMoreSuggestionPanel() {
        return moreSuggestionsShowing;
    }

    /**
     * A tap in the list: index is the tapped word's place in it, or -1 for an empty cell, which
     * brings the strip back as it was.
     */
    public void closeSuggestionList(int index) {
        moreSuggestionsShowing = false;
        if (index >= 0 && index < suggestedWords.size()) {
            latinIme.pickSuggestion(suggestedWords.getWord(index));
        } else {
            latinIme.showSuggestions(suggestedWords);
        }
    }

    public void dismissMoreSuggestionsPanel() {
        latinIme.onHideBackPanel();
    }
}
