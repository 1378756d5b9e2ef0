/*
 * Lazily creates one manager that wraps a Facebook and an AdMob interstitial, built from the ids
 * and context in AdSdk when the instance is first requested; a network whose id is empty gets no
 * ad object. Callers request ads with loadAd and later show them with one of the show methods,
 * which prefer a loaded, valid Facebook ad and fall back to AdMob. Showing is gated by debug mode,
 * network state and an expiring cache of keys: a successful show marks its key, and canShow
 * consults that cache before the next show.
 */
package com.vellaria.ad.manager;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vellaria.ad.util.AdUtils;
import com.vellaria.ad.util.ExpiringCache;

import java.util.concurrent.TimeUnit;

public final class InterstitialAdManager {

    private static InterstitialAdManager instance;
    /**
     * Key used by the Default variants and showNow, so they share one cache entry.
     */
    private static final String INTERSTITIAL_KEY_NAME = "INTERSTITIAL_KEY";

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd admobInterstitial;
    /**
     * Guards against overlapping Facebook requests; loadAd sets it, and only the Facebook
     * listener's error and loaded callbacks clear it.
     */
    private boolean loading = false;

    private ExpiringCache<String> cache;

    private InterstitialAdManager() {
        // This manager keeps its own 15-minute cache rather than using AdSdk.cache;
        // setCacheDuration can replace it.
        cache = new ExpiringCache<>(15, TimeUnit.MINUTES);
        initAds();
    }

    public static InterstitialAdManager getInstance() {
        if(instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ids are read only here, so ids changed in AdSdk afterwards do not reach the existing ad
     * objects.
     */
    private void initAds() {
        if(!TextUtils.isEmpty(AdSdk.facebookInterstitialId)) {
            initFacebookInterstitial();
        }
        if(!TextUtils.isEmpty(AdSdk.admobInterstitialId)) {
            initAdmobInterstitial();
        }

    }

    private void initFacebookInterstitial() {
        try {
            // If construction throws, the field stays null, and every later use checks for null.
            facebookInterstitial = new com.facebook.ads.InterstitialAd(AdSdk.context, AdSdk.facebookInterstitialId);
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                         @Override
                         public void onError(Ad ad, AdError adError) {
                             loading = false;
                         }

                         @Override
                         public void onAdLoaded(Ad ad) {
                             loading = false;
                         }

                         @Override
                         public void onAdClicked(Ad ad) {

                         }

                         @Override
                         public void onInterstitialDismissed(Ad ad) {
                         }

                         @Override
                         public void onInterstitialDisplayed(Ad ad) {

                         }

                         @Override
                         public void onLoggingImpression(Ad ad) {
                             // Interstitial ad impression logged callback
                         }
                     });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdmobInterstitial() {
        try {
            admobInterstitial = new InterstitialAd(AdSdk.context);
            admobInterstitial.setAdUnitId(AdSdk.admobInterstitialId);
            // This listener only logs; it does not touch the loading flag, which concerns the
            // Facebook ad alone.
            admobInterstitial.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded()
                {
                    Log.e("CCC", "initAdmobInterstitialAd onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("CCC", "onAdFailedToLoad errorCode");
                }

                @Override
                public void onAdOpened()
                {
                }

                @Override
                public void onAdClosed()
                {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canShow(String key) {
        // Returns false in debug mode or when offline; otherwise it returns true when there is no
        // cache or the cache reports the key as expired.
        if(AdSdk.isDebug()) return false;
        if(!AdUtils.isNetworkConnected(AdSdk.context)){
            return false;
        }
        return cache==null || cache.isExpired(key);
    }
    
    public void setCacheDuration(long duration) {
        // The duration is in milliseconds, and the new cache starts without the keys marked in the
        // previous one.
        cache = new ExpiringCache<>(duration, TimeUnit.MILLISECONDS);
    }
    
    public boolean canShowDefault() {
        return canShow(INTERSTITIAL_KEY_NAME);
    }

    public void showInterstitial(String key) {
        if(!canShow(key)) {
            return;
        }

        try {
            // Facebook wins when both ads are ready. Only an ad that is actually shown marks the
            // key, so a call with nothing loaded leaves the next attempt open.
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                facebookInterstitial.show();
                markShown(key);
            } else if(admobInterstitial != null && admobInterstitial.isLoaded()){
                admobInterstitial.show();
                markShown(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
    	// Uses the same debug and network gates as canShow but has no cache check, so true here
    	// does not mean that a show under a given key will go ahead.
    	if(AdSdk.isDebug()) return false;
    	if(!AdUtils.isNetworkConnected(AdSdk.context)){
    		return false;
	    }
    	
        try {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                return true;
            } else if(admobInterstitial != null && admobInterstitial.isLoaded()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    public void showAdmobInterstitial(String key) {
        if(!canShow(key)) {
            return;
        }

        try {
            if(admobInterstitial != null && admobInterstitial.isLoaded()){
                admobInterstitial.show();
                markShown(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Example: a Facebook ad that was loaded but has since been invalidated, with no request
        // in flight, is requested again; a request still in flight is not repeated.
        if (facebookInterstitial != null && (!facebookInterstitial.isAdLoaded() || facebookInterstitial.isAdInvalidated()) && !loading) {
            try {
                loading = true;
                facebookInterstitial.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // AdMob is asked for a new ad whenever none is loaded, since it has no in-flight guard.
        if(admobInterstitial != null && !admobInterstitial.isLoaded()){
            try {
                AdRequest.Builder builder = new AdRequest.Builder();
                // The test device is added only when the DEBUG flag imported from the Facebook ads
                // package is set and AdSdk.testDeviceId is non-empty.
                if (BuildConfig.DEBUG && !TextUtils.isEmpty(AdSdk.testDeviceId)) {
                    builder.addTestDevice(AdSdk.testDeviceId);
                }
                admobInterstitial.loadAd(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void showDefault() {
        showInterstitial(INTERSTITIAL_KEY_NAME);
    }
    
    public void showAdmobDefault() {
        showAdmobInterstitial(INTERSTITIAL_KEY_NAME);
    }
    
    public void showNow() {
    	// Unlike showDefault, this skips the cache check, but it still marks the default key in
    	// the cache that showDefault consults.
    	if(AdSdk.isDebug()) return;
    	if(!AdUtils.isNetworkConnected(AdSdk.context)){
    		return;
	    }
    	
        try {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
                facebookInterstitial.show();
                markShown(INTERSTITIAL_KEY_NAME);
            } else if(admobInterstitial != null && admobInterstitial.isLoaded()){
                admobInterstitial.show();
                markShown(INTERSTITIAL_KEY_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void markShown(String key) {
        if (cache != null) {
            cache.markAccessed(key);
        }
    }
}
