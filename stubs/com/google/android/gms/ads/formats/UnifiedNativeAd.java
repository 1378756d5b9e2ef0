// Stand-in for Google Mobile Ads' UnifiedNativeAd (com.google.android.gms.ads.formats), which is
// not served: the ad service is not rebuilt, so the stand-in loader hands out this plain ad, with a
// headline, body, call to action, a one-colour icon and a one-colour image for the layouts to
// show; a click on its view reaches the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {

    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAd.Image icon = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(0x42, 0x85, 0xF4));
        }
    };
    private final NativeAd.Image image = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(0x0F, 0x9D, 0x58));
        }
    };

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A plain ad for unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    /** A click on the ad's view: the ad is clicked and opens the advertiser. */
    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public void destroy() {
    }
}
