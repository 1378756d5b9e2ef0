// Stand-in for Facebook Audience Network's AdListener (com.facebook.ads): the callbacks that every
// ad of the stand-in calls.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
