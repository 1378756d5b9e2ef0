package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.vellaria.simplekeyboard.R;

/**
 * Grid of text art: the face panel over the art texts, two to a row.
 */
public class ArtEmojiView extends FaceEmojiView {

    public ArtEmojiView(Context context) {
        this(context, null);
    }

    public ArtEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funArtEmojiViewStyle);
    }

    public ArtEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.array.art_emoji_list, 2);
    }

    public interface ArtEmojiListener extends FaceEmojiListener {
    }
}
