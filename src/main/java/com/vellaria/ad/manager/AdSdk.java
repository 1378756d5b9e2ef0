/*
 * Holds the ad setup as static state that other ad classes read directly: the application context,
 * the Facebook and AdMob interstitial ids, an expiring cache, a debug flag, and a map of
 * placements keyed by slot key. Either an init overload or applyAdsConfig fills this state, and
 * both initialise MobileAds when an AdMob app id is given. applyConfig or applyIds can later
 * replace the interstitial ids, and registerPlacements rebuilds the placement map and pushes each
 * slot to its NativeAdManager. InterstitialAdManager reads the ids and context when its single
 * instance is built, so setup has to happen before that.
 */
package com.vellaria.ad.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.vellaria.ad.model.AdConfig;
import com.vellaria.ad.model.AdIdPair;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.ad.util.ExpiringCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AdSdk {

    private AdSdk(){}

    public static String testDeviceId;

    static String facebookInterstitialId;
    static String admobInterstitialId;
    static Context context;

    /**
     * Starts as the shared 600-second default from AdSettings until init or applyAdsConfig
     * replaces it.
     */
    static ExpiringCache<String> cache = AdSettings.DEFAULT_CACHE;

    static boolean debug = false;
    
    static Map<String,AdSlot> placements = new HashMap<>();
    
    static String userId;
    
    /**
     * Initialises the SDK with the given ad ids and a 60 second cache.
     */
    public static void init(Context context,
                            String admobAppId,
                            String facebookInterstitialId,
                            String admobInterstitialId) {
    	init(context, admobAppId, facebookInterstitialId, admobInterstitialId,
		    new ExpiringCache<String>(60, TimeUnit.SECONDS));
    }
    
    /**
     * Initialises the SDK with the given ad ids and cache.
     */
    public static void init(Context context,
                            String admobAppId,
                            String facebookInterstitialId,
                            String admobInterstitialId,
                            ExpiringCache<String> cache
    ) {
        // Only the application context is stored, so the static field does not keep a passed-in
        // activity alive.
        AdSdk.context = context.getApplicationContext();
        if(!TextUtils.isEmpty(admobAppId)) {
            MobileAds.initialize(AdSdk.context, admobAppId);
        }
        AdSdk.facebookInterstitialId = facebookInterstitialId;
        AdSdk.admobInterstitialId = admobInterstitialId;

        AdSdk.cache = cache;
    }

    public static void applyAdsConfig(AdSettings settings){
		try {
			// The context is set before initAdmob, because initAdmob passes AdSdk.context to
			// MobileAds. An exception at any step is caught below and leaves the steps already
			// done in place; a settings object without a context fails here.
			AdSdk.context = settings.getContext().getApplicationContext();
			initAdmob(settings);
			facebookInterstitialId = settings.getFacebookInterstitialId();
			admobInterstitialId = settings.getAdmobInterstitialId();
			debug = settings.isDebug();

			cache = settings.getCache();
			
			// Ids from the config, when present, override the ones just taken from settings.
			AdConfig config = settings.getConfig();
			if(config!=null){
				registerPlacements(config.slots);
				applyIds(config.interstitial);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initAdmob(AdSettings settings){
		if(!TextUtils.isEmpty(settings.getAdmobAppId())) {
			MobileAds.initialize(context, settings.getAdmobAppId());
		}
	}
	
	public static void applyIds(AdIdPair interstitialIdPair){
    	if(interstitialIdPair==null) return;
    	facebookInterstitialId = interstitialIdPair.fbId;
    	admobInterstitialId = interstitialIdPair.admobId;
	}
	
   public static void applyConfig(AdConfig config){
    	if(config == null) return;
    	
    	applyIds(config.interstitial);
    	registerPlacements(config.slots);
	}
    
    public static void registerPlacements(List<AdSlot> slots){
    	if(slots==null) return;
    	
    	// Clearing first makes each call replace the whole map. A repeated slot key keeps the
    	// later slot, though NativeAdManager is still called for every slot.
    	placements.clear();
    	for (AdSlot slot : slots) {
    		placements.put(slot.key, slot);
		    NativeAdManager.getInstance(slot.key, slot.config.admobId, slot.config.fbId).applySlot(slot);
	    }
    }
    
   public static boolean hasPlacements(){
    	return placements!=null&&!placements.isEmpty();
    }
    
    public static void setUserId(String id){
    	userId = id;
    }

    public static void setDebug(boolean isDebug) {
    	debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
