// Stand-in for Facebook Audience Network's NativeBannerAd (com.facebook.ads): a plain native ad
// without media (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        register(null, iconView, clickableViews);
    }
}
