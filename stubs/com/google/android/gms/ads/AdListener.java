// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served: the
// callbacks that the ad stand-ins call.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
