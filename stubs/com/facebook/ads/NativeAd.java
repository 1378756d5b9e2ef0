// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads): a plain native ad with
// media (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        register(mediaView, iconView, clickableViews);
    }
}
