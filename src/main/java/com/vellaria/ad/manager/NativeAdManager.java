/*
 * Keeps one manager per resolved key in a static map, and each manager holds at most one
 * com.facebook.ads native ad and one AdMob UnifiedNativeAd for that placement. getInstance builds
 * or reuses a manager, and the constructor takes the ids from the configured AdSlot when there is
 * one, then builds the AdMob loader. load, refresh, pause and resume start requests through
 * loadNative and loadAdmob, and the loading flags block duplicate requests unless a refresh is
 * forced. The SDK callbacks store each new ad, stamp its id in the ExpiringCache and report
 * readiness on the EventBus. A click or open discards the shown ad and loads a fresh one, and
 * destroy unregisters the manager, so ads that arrive later are destroyed.
 */
package com.vellaria.ad.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ObjectsCompat;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.vellaria.ad.config.AdLoadEvent;
import com.vellaria.ad.config.AdReadyEvent;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.ad.util.AdUtils;
import com.vellaria.ad.util.ExpiringCache;
import com.vellaria.bus.EventBus;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdManager {

    /**
     * Holds the resolved map key, which is never empty after getInstance, so buildKey returns it
     * unchanged and the map entry stays the same even after applySlot swaps the ids.
     */
    private String key;
    private String admobId;  //广告id
    private String fbId;
    private boolean banner;

    @NonNull
    private ExpiringCache<String> cache;

    /**
     * One manager per resolved key. destroy removes the entry, and the load callbacks check for it
     * to decide whether to keep an arriving ad.
     */
    private static Map<String, NativeAdManager> instances = new HashMap<>();

    private AdLoader adLoader = null;
    private NativeAdBase nativeAd = null;

    private UnifiedNativeAd unifiedAd = null;

    /**
     * Set when a request is sent and cleared by its success or failure callback; while it is set,
     * a non-refresh load sends no new request.
     */
    private boolean admobLoading = false;
    private boolean nativeLoading = false;

    /**
     * While false, reportEvent drops events instead of posting them. pause clears it, and load,
     * resume and the click or open callbacks set it again.
     */
    private boolean visible = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Callers without a key share a manager per id pair, because the same two ids always hash to
     * the same string; for example, a null key with both ids null gives "961".
     */
    private static String buildKey(String key, String admobId, String fbId) {
        if (TextUtils.isEmpty(key)) {
            key = String.valueOf(ObjectsCompat.hash(admobId, fbId)); //生成唯一key
        }

        return key;
    }

    private NativeAdManager(String key, String admobId, String fbId, boolean banner, @NonNull ExpiringCache<String> cache) {
        this.key = key;

        this.banner = banner;
        this.cache = cache;

        // The configured slot wins over the ids passed in, so two callers that pass different ids
        // for one configured key still get the slot's ids.
        AdSlot slot = getConfig();
        if (slot != null && slot.config != null) {
            this.admobId = slot.config.admobId;
            this.fbId = slot.config.fbId;
        } else {
            this.admobId = admobId;
            this.fbId = fbId;
        }

        // Must run after admobId is assigned, because the loader is bound to that id and is not
        // built for a null id.
        createAdmobLoader();
    }

    public static NativeAdManager getInstance(String key, String admobId, String fbId, boolean banner, ExpiringCache<String> cache) {
        String realKey = buildKey(key, admobId, fbId);

        if (instances.get(realKey) == null) {
            synchronized (NativeAdManager.class) {
                if (instances.get(realKey) == null) {
                    // Only a newly created manager gets a copy of the SDK default cache when no
                    // cache is given.
                    if (cache == null) cache = AdSdk.cache.copy();
                    NativeAdManager manager = new NativeAdManager(realKey, admobId, fbId, banner, cache);
                    instances.put(realKey, manager);

                    return manager;
                }
            }
        }

        NativeAdManager manager = instances.get(realKey);
        // The latest caller's banner flag always wins, but it only changes which ad class
        // loadNative creates next; the current nativeAd keeps its type.
        manager.banner = banner;

        /*
         * 同一个key,可能传入不同的cache
         * 需要将两个cache的时间配置合并起来
         */
        if (manager.cache != null && cache != null) {
            // A null cache from a later caller leaves the existing one untouched.
            manager.cache = manager.cache.copySettingsFrom(cache);
        } else if (manager.cache == null) {
            // Reached only when the existing cache was set to null through setCache; the incoming
            // cache, which may also be null, is taken as is.
            manager.cache = cache;
        }

        return manager;
    }

    public static NativeAdManager getInstance(String key, String admobId, String fbId, boolean banner) {
        return getInstance(key, admobId, fbId, banner, null);
    }

    public static NativeAdManager getInstance(String key, String admobId, String fbId) {
        return getInstance(key, admobId, fbId, false);
    }

    /*
     * 广告配置更新后，之前已经创建的NativeAdManager的广告id不正确
     */
    public void applySlot(AdSlot slot) {
        if (slot != null && slot.config != null) {
            // Only a changed AdMob id discards the held AdMob ad and rebuilds the loader, because
            // the old loader stays bound to the old id.
            if (!ObjectsCompat.equals(admobId, slot.config.admobId)) {
                admobId = slot.config.admobId;
                if (unifiedAd != null) {
                    unifiedAd.destroy();
                    unifiedAd = null;
                }

                admobLoading = false; //admobloading为true和adLoader不一致，需要重新创建
                createAdmobLoader();
            }

            {
                // The held com.facebook.ads ad is kept even if the id changes; the next loadNative
                // with refresh, or a non-refresh call after the ad expires, requests with the new
                // id.
                fbId = slot.config.fbId; //不需要考虑adManager是否包含fbadd,可直接赋值为最新的
            }
        }
    }

    public static NativeAdManager getInstance(String admobId, String fbId) {
        return getInstance(null, admobId, fbId, false);
    }

    private void createAdmobLoader() {

        // With no id, no loader is built and adLoader keeps whatever it held; a builder exception
        // leaves it unchanged in the same way.
        if (admobId == null) return;

        try {
            AdLoader.Builder builder = new AdLoader.Builder(AdSdk.context, admobId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    onUnifiedAdLoaded(unifiedNativeAd);
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Clearing the flag lets the next non-refresh loadAdmob send a request
                        // again.
                        admobLoading = false;
                    }

                    @Override
                    public void onAdOpened() {
                        unifiedAd = null; //如果点击广告后，不能再次加载老的广告
                        visible = true; //时间已经耗时，当界面显示时马上能够拿到广告，用回调的方式
                        reportEvent(AdLoadEvent.create(admobId));
                        // The opened AdMob ad is dropped and a new AdMob request is forced, while
                        // loadNative(false) reuses a still-fresh com.facebook.ads ad and only
                        // loads one if needed.
                        loadNative(false);
                        loadAdmob(true);
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.

                    }

                    @Override
                    public void onAdImpression() {
                        // Code to be executed when an impression is recorded
                        // for an ad.
                    }

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                    .build());

          adLoader = builder.build();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void onUnifiedAdLoaded(UnifiedNativeAd unifiedAd) {
        try {
            String realKey = buildKey(key, admobId, fbId);

            // A manager removed by destroy is no longer in instances, so an ad arriving late is
            // destroyed instead of kept. If the check itself throws, the ad is kept.
            if (TextUtils.isEmpty(realKey) || instances.get(realKey) != null) {

            } else {
                unifiedAd.destroy();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for a kept ad: the newest ad replaces the held one, and the old one is destroyed
        // first so only one is alive.
        admobLoading = false;

        if (this.unifiedAd != null) {
            this.unifiedAd.destroy();
        }
        this.unifiedAd = unifiedAd;

        // Stamps the load time, which starts this id's expiry window for isExpired checks in load,
        // loadAdmob and isReady.
        cache.markAccessed(admobId); //更新时间

        // The last argument is 2 on this fresh-load path; the paths that reuse a cached ad report
        // with 1.
        reportEvent(AdReadyEvent.create(key, admobId, 2));
    }

    public final long getInterval() {
        return cache.getTimeoutMillis();
    }

    public AdSlot getConfig() {

        if (key != null) {
            // In practice key is never null here, because the constructor receives the resolved
            // key.
            return AdSdk.placements.get(key);
        }
        return null;
    }

    public void setCache(ExpiringCache<String> cache) {
        this.cache = cache;
    }

    public void refresh() {
        load(true, true);
    }

    public void load(boolean loadFbAd, boolean loadAdmob) {
        // visible is set before canLoad, so even a debug or offline call re-enables event
        // delivery.
        visible = true;

        if (!canLoad()) return;

        if (loadFbAd) {
            // A fresh com.facebook.ads ad ends the call early, so the AdMob branch is never
            // checked; for example, load(true, true) with a fresh ad posts one ready event and
            // sends no AdMob request.
            if (!TextUtils.isEmpty(fbId) && nativeAd != null && nativeAd.isAdLoaded() &&
                !nativeAd.isAdInvalidated() &&
                !cache.isExpired(fbId)) {

                reportEvent(new AdReadyEvent(key, fbId, 1));
                return;
            }

            // Forces a new request even if one is already in flight.
            loadNative(true);
        }

        if (loadAdmob) {
            if (!TextUtils.isEmpty(admobId) && unifiedAd != null && !cache.isExpired(admobId)) {
                reportEvent(new AdReadyEvent(key, admobId, 1));
                return;
            }

            loadAdmob(true);
        }
    }

    private boolean canLoad() {

        // Debug builds never load ads, and offline devices skip the request instead of letting it
        // fail.
        if (AdSdk.isDebug()) {
            return false;
        }

        if (!AdUtils.isNetworkConnected(AdSdk.context)) {
            return false;
        }

        return true;
    }

    public void pause() {
        // Events are muted while hidden, but both ads are still re-requested, so a fresh ad is
        // ready when the view returns; their ready events are dropped while visible stays false.
        visible = false;

        if (!canLoad()) return;

        loadNative(true);
        loadAdmob(true);
    }

    public void resume() {
        // The check comes before setting visible, so a resume while offline leaves a paused
        // manager muted.
        if (!canLoad()) return;
        visible = true;

        loadNative(true);
        loadAdmob(true);
    }

    private void loadNative(boolean refresh) {

        if (AdSdk.isDebug()) {
            return;
        }

        if (fbId == null) return;

        // Without refresh, a loaded, valid and unexpired ad is reported as ready and no request is
        // made.
        if (!refresh && nativeAd != null && !cache.isExpired(fbId)
            && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()) {
            reportEvent(new AdReadyEvent(key, fbId, 1));
            return;
        }

        // With refresh, a new request starts even while one is in flight, replacing nativeAd, which
        // is destroyed first so its callbacks stop.
        if (!refresh && nativeLoading) {
            return;
        }

        // The listener is removed before destroy, so the replaced ad's callbacks cannot touch the
        // loading flag or post events.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }

        // The banner flag chooses the class here, and getNativeAd and getNativeBannerAd return the
        // ad only when the flag still matches the class.
        if (banner) {
            nativeAd = new NativeBannerAd(AdSdk.context, fbId);
        } else {
            nativeAd = new NativeAd(AdSdk.context, fbId);
        }

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.v("CCC", "AdError = " + adError.getErrorMessage());
                // Clearing the flag lets a later non-refresh loadNative request again.
                nativeLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                try {
                    String realKey = buildKey(key, admobId, fbId);

                    if (TextUtils.isEmpty(realKey) || instances.get(realKey) != null) {

                    } else {
                        ad.destroy();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nativeLoading = false;

                cache.markAccessed(fbId); //更新时间

                reportEvent(AdReadyEvent.create(key, fbId, 2));
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                nativeAd = null; //如果点击广告后，不能再次加载老的广告
                visible = true; //时间已经耗时，当界面显示时马上能够拿到广告，用回调的方式
                reportEvent(AdLoadEvent.create(fbId));
                loadNative(true);
                loadAdmob(false);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });

        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

        // Set after loadAd returns and cleared only by onError or onAdLoaded.
        nativeLoading = true;
    }

    protected void loadAdmob(boolean refresh) {
        if (AdSdk.isDebug()) {
            return;
        }

        if (admobId == null) return; //可能获取id还没有初始化

        // Without refresh, an in-flight request makes this call a no-op; with refresh, a second
        // request goes through the same loader.
        if (adLoader == null || !refresh && admobLoading) {
            return;
        }

        // A cached AdMob ad is reused only when it exists, has not expired, and no refresh was
        // asked for.
        if (refresh || cache.isExpired(admobId) || unifiedAd == null) {

            AdRequest.Builder builder = new AdRequest.Builder();
            adLoader.loadAd(builder.build());
            admobLoading = true;

        } else {
            reportEvent(new AdReadyEvent(key, admobId, 1));
        }
    }

    public void destroy() {

        // Each step has its own try block, so a failure while destroying one ad does not skip the
        // other or the map removal.
        try {
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                nativeAd.destroy();
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (unifiedAd != null) {
                unifiedAd.destroy();
                unifiedAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            String realKey = buildKey(key, admobId, fbId);
            // After removal, a later getInstance with the same key builds a new manager.
            if (instances != null && realKey != null) instances.remove(realKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release(Object object) {
        try {
            // Acts only when the object is the ad held right now, compared by identity, and also
            // drops that id's cache entry.
            if (object instanceof NativeAdBase && object == nativeAd) {
                cache.remove(fbId);
                ((NativeAdBase) object).destroy();
                nativeAd = null;
            } else if (object instanceof UnifiedNativeAd && object == unifiedAd) {
                cache.remove(admobId);
                ((UnifiedNativeAd) object).destroy();
                unifiedAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断是否已经准备好了
     */
    public boolean isReady() {

        // The com.facebook.ads ad is checked first; either ad being present and unexpired is
        // enough.
        if (nativeAd != null && nativeAd.isAdLoaded() &&
            !nativeAd.isAdInvalidated() &&
            !cache.isExpired(fbId)) {

            return true;
        } else if (unifiedAd != null && !cache.isExpired(admobId)) {

            return true;
        }

        return false;
    }

    public NativeAd getNativeAd() {

        if (!banner && nativeAd instanceof NativeAd) {

            return (NativeAd) nativeAd;
        }

        return null;
    }

    public NativeBannerAd getNativeBannerAd() {

        if (banner && nativeAd instanceof NativeBannerAd) {

            return (NativeBannerAd) nativeAd;
        }

        return null;
    }

    public UnifiedNativeAd getUnifiedAd() {
        return unifiedAd;
    }

    public void reportEvent(Object event) {

        // visible is checked when the event is reported, not when it is delivered 100 ms later on
        // the main thread.
        if (visible) {
            mainHandler.postDelayed(() -> {

                sendEvent(event);

            }, 100); //延迟100毫秒同回调一次
        }
    }

    private static void sendEvent(Object event) {
        EventBus.getInstance().post(event);
    }
}
