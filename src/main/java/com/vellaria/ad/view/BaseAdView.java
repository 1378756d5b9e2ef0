/*
 * Abstract FrameLayout base for ad views: it holds the layout resource each subclass inflates and
 * the slot settings that subclass reads when binding.
 */
package com.vellaria.ad.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.FrameLayout;

import com.vellaria.ad.model.AdSlot;

public abstract class BaseAdView extends FrameLayout {

    public static final float GOOGLE_NATIVE_ASPECT_RATIO = 1.91f;

    @LayoutRes
    protected final int layoutId;
    /**
     * Not final, so setSlotModel can swap the settings; subclasses read it only at bind time.
     */
    protected AdSlot slotModel;

    public BaseAdView(Context context, int layoutId, AdSlot slotModel) {
        super(context);
        this.layoutId = layoutId;
        this.slotModel = slotModel;
    }

    public void setSlotModel(AdSlot slotModel) {
        this.slotModel = slotModel;
    }
}
