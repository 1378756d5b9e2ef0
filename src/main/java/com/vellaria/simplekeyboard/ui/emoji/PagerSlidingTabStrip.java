/*
 * A row of icon tabs bound to a ViewPager. setViewPager registers an internal page listener,
 * builds one equal-width ImageView per page from the adapter's icons, and marks the current tab
 * selected. That listener records the position and scroll offset, redraws, and forwards each event
 * to the delegate set by setOnPageChangeListener. onDraw uses the recorded position and offset to
 * place the indicator line. Tabs are built only inside setViewPager, so a later change in the page
 * count needs another call.
 */
package com.vellaria.simplekeyboard.ui.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One icon tab per page of a ViewPager, with an indicator line under the current tab. A tap on a
 * tab selects its page; page events reach the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * A pager adapter whose pages have icons: a Drawable or an Integer drawable resource id.
     */
    public interface IconPagerAdapter {
        /**
         * An object of any other type leaves that tab without an image.
         */
        Object getPageIcon(int position);
    }

    private ViewPager pager;
    /**
     * Optional; while it is null, page events stop at the strip.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final Paint indicatorPaint = new Paint();
    /**
     * 3 dp in pixels, e.g. 9 px at density 3.0.
     */
    private final int indicatorHeight;
    private int currentPosition;
    private float currentPositionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            // The offset runs from 0 to 1 toward page position+1; onDraw moves the line between
            // the two tabs by this fraction.
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Resetting the offset puts the line fully under the selected tab until the next
            // scroll event.
            currentPositionOffset = 0f;
            updateTabSelection();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // As a ViewGroup this layout skips onDraw by default; clearing the flag lets the indicator
        // be drawn.
        setWillNotDraw(false);
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first keeps repeated calls with the same pager from registering it
        // twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The cast requires the pager's adapter to implement IconPagerAdapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, ((IconPagerAdapter) adapter).getPageIcon(i));
        }
        updateTabSelection();
    }

    private void addTab(final int position, Object icon) {
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (icon instanceof Drawable) {
            tab.setImageDrawable((Drawable) icon);
        } else if (icon instanceof Integer) {
            tab.setImageResource((Integer) icon);
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the tab's index captured when the tab was built, which matches the
                // page index.
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 splits the strip evenly, so four tabs each take a quarter.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // The line slides from the current tab toward the next one while the pager scrolls.
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // With tabs at 0–100 and 100–200, position 0 and offset 0.25 give left 25 and right 125.
        // On the last tab there is no next tab, so the line stays under it.
        if (currentPositionOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // The line runs along the bottom edge and is indicatorHeight tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
