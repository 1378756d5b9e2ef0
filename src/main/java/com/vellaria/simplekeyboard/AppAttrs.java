package com.vellaria.simplekeyboard;

/**
 * The styleable attribute arrays that the keyboard's views read with obtainStyledAttributes; the
 * index of each attribute is its place in the array.
 */
public final class AppAttrs {
    private AppAttrs() {}

    public static final class StyleableIds {
        public static final int[] CandidatesContainer = R.styleable.CandidatesContainer;
        public static final int[] FuncationArtEmoji = R.styleable.FuncationArtEmoji;
        public static final int[] FuncationNewGif = R.styleable.FuncationNewGif;
        public static final int[] FuncationSettingIndex = R.styleable.FuncationSettingIndex;

        private StyleableIds() {}
    }
}
