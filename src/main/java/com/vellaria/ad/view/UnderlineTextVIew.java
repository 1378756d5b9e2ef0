/*
 * Text view that draws its text anti-aliased and underlined by setting paint flags once during
 * construction.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class UnderlineTextVIew extends AppCompatTextView {
    public UnderlineTextVIew(Context context) {
        this(context, null);
    }

    public UnderlineTextVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlineTextVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        try {
            getPaint().setAntiAlias(true);
            // OR-ing keeps existing paint flags; any exception is printed and the view falls back
            // to plain text.
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
