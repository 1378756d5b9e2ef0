// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads): the ad service is
// not rebuilt. A load is ready on the main looper's next turn (see AdBase); show only tells the
// listener that the ad was displayed, and uses the ad up.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        load();
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
    }
}
