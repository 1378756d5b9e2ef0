/*
 * Sizes an image view so its height is its measured width divided by an aspect ratio from the
 * viewRadio attribute or setAspectRatio.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.vellaria.simplekeyboard.R;

public class RatioAdImageView extends AppCompatImageView {

    /**
     * The constructor replaces this with the attribute value, which falls back to 1, giving a
     * square.
     */
    private static final float DEFAULT_ASPECT_RATIO = 1.91f;
    private float aspectRatio = DEFAULT_ASPECT_RATIO;


    public RatioAdImageView(Context context) {
        this(context, null);
    }

    public RatioAdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioAdImageView);
        aspectRatio = a.getFloat(R.styleable.RatioAdImageView_viewRadio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced EXACTLY whatever the parent offers: width 382 with ratio 1.91 gives
        // height 200.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY));
    }

    /**
     * requestLayout makes the next measure pass use the new ratio.
     */
    public void setAspectRatio(float ratio){
        this.aspectRatio = ratio;
        requestLayout();
    }


}
