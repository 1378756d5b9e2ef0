package com.vellaria.simplekeyboard.skin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring over a template skin's background choice (template_skin_background_item).
 */
public class RingView extends View {

    public RingView(Context context) {
        super(context);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
