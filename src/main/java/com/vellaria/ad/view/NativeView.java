/*
 * Shows one native ad from either the Facebook or the AdMob SDK inside a FrameLayout, configured
 * by XML attributes or setSlotIds and backed by a NativeAdManager from
 * NativeAdManager.getInstance. The constructor reads attributes, fills unit ids and interval from
 * the slot config, subscribes to the event bus and may start a load. Ready events whose unit id
 * matches this view lead to one of the show methods, which inflate a platform view on demand, swap
 * it in and record currentAd and currentPlatformId. Load events clear currentPlatformId and call
 * onAdClosed. A main-thread timer, running between attach or ON_START and detach or ON_STOP, asks
 * the manager to resume while the host is resumed.
 */
package com.vellaria.ad.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.CallSuper;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.vellaria.ad.config.AdReadyEvent;
import com.vellaria.ad.config.AdLoadEvent;
import com.vellaria.ad.config.AdShownEvent;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.ad.manager.NativeAdManager;
import com.vellaria.ad.util.AdUtils;
import com.vellaria.ad.util.ExpiringCache;
import com.vellaria.bus.EventBus;
import com.vellaria.rx.transform.ComposeTransformer;
import com.vellaria.simplekeyboard.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class NativeView extends FrameLayout implements LifecycleObserver {
    /**
     * Asked on every ready event before it is handled; returning false drops the event, and a null
     * predicate lets all events through.
     */
    public interface TouchPredicate {
        boolean shouldTouch();
    }

    /**
     * The ad object last bound; identity with the newly fetched ad decides between a plain rebind
     * and a full view swap.
     */
    private Object currentAd;
    private NativeAdManager adManager;
    /**
     * When true, a ready Facebook ad may replace whatever is shown, and AdMob ready events are
     * ignored while a Facebook ad is shown.
     */
    private boolean priorityFb = true;
    private GoogleNativeAdView admobView;
    private FacebookNativeAdView fbView;
    private FacebookNativeBannerView fbBannerView;
    private String facebookId;
    private String admobId;
    private boolean isBanner;
    /**
     * Milliseconds, with -1 meaning unset; it is both the refresh period and the manager's cache
     * timeout.
     */
    private long cacheTime;
    private boolean autoRequest = false;
    private boolean autoRefresh = false;
    private boolean circleIcon = false;
    /**
     * With this set, once an ad is shown and the last event type was 2, later ready events are
     * ignored until currentPlatformId is cleared.
     */
    private boolean oneShow = false;
    /**
     * Wall-clock time of the last load or request; 0 until then.
     */
    private long lastRequestTime;

    @LayoutRes
    private int facebookLayout;

    @LayoutRes
    private int admobLayout;
    private Disposable refreshSubscription;
    /**
     * Unit id of the platform on screen, or null when nothing is shown, after a refresh tick or
     * after a load event.
     */
    private String currentPlatformId = null;
    private boolean firstShow = true;
    private Disposable eventSubscription;
    private Disposable adEventSubscription;
    private boolean fullLayout = false;
    private NativeViewCallback callback;
    private String slotId;
    /**
     * Id of a placeholder view in the parent that is removed on the first show.
     */
    private int holderId = View.NO_ID;
    private TouchPredicate touchPredicate = NativeView::defaultTouchAllowed;
    /**
     * Type of the last ready event handled by a show method.
     */
    private int adType = 3;

    private static boolean defaultTouchAllowed() {
        return true;
    }

    private void clearViews() {
    }

    /**
     * onAdShown fires only for the first shown ad; onAdClosed fires for each load event that
     * belongs to this view.
     */
    public interface NativeViewCallback {
        public void onAdShown();

        public void onAdClosed();
    }

    public static class NoOpCallback implements NativeViewCallback {

        @Override
        public void onAdShown() {

        }

        @Override
        public void onAdClosed() {

        }
    }

    public NativeView(Context context) {
        this(context, null);
    }

    public NativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read first, since initAds depends on slotId, cacheTime and autoRequest.
     */
    public NativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initAds(context);
    }

    /**
     * Slot config ids overwrite the attribute ids, but the manager is already obtained inside
     * getSlotModel with the earlier ids and stays cached. A -1 cacheTime is filled from the
     * manager's interval after that manager was built, so its refresh cache was created as null.
     */
    private void initAds(Context context) {
        if (slotId != null) {
            AdSlot config = getSlotModel();
            if (config != null) {
                admobId = config.config.admobId;
                facebookId = config.config.fbId;
                if (cacheTime == -1) {
                    cacheTime = getAdManager().getInterval();
                }
            }
        }
        // Also done on attach; the disposed checks inside prevent duplicate subscriptions.
        subscribeEvents();
        if (autoRequest) {
            loadAds();
        }
    }

    /**
     * A missing layout attribute yields -1, which disables that platform for loading and display.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NativeView);
        admobLayout = a.getResourceId(R.styleable.NativeView_admob_layout, -1);
        facebookLayout = a.getResourceId(R.styleable.NativeView_facebook_layout, -1);
        admobId = a.getString(R.styleable.NativeView_admob_id);
        facebookId = a.getString(R.styleable.NativeView_facebook_id);
        isBanner = a.getBoolean(R.styleable.NativeView_is_banner, false);
        priorityFb = a.getBoolean(R.styleable.NativeView_priority_fb, true);
        cacheTime = a.getInt(R.styleable.NativeView_cache_time, -1);
        // The attribute is in seconds: 30 becomes 30000 ms; the -1 sentinel is left as is.
        if (cacheTime != -1) {
            cacheTime *= 1000;
        }
        autoRequest = a.getBoolean(R.styleable.NativeView_auto_request, false);
        // Defaults to true here, overriding the field initializer.
        autoRefresh = a.getBoolean(R.styleable.NativeView_auto_refresh, true);
        circleIcon = a.getBoolean(R.styleable.NativeView_circle_icon, false);
        fullLayout = a.getBoolean(R.styleable.NativeView_full_layout, false);
        slotId = a.getString(R.styleable.NativeView_slot_id);
        holderId = a.getResourceId(R.styleable.NativeView_holder_id, View.NO_ID);
        oneShow = a.getBoolean(R.styleable.NativeView_one_show, false);
        a.recycle();
    }

    /**
     * Only updates fields; a manager already obtained is cached and is not rebuilt from the new
     * ids.
     */
    public void setSlotIds(String slotId, String facebookId, String admobId) {
        this.slotId = slotId;
        this.facebookId = facebookId;
        this.admobId = admobId;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onLifecycleStart() {
        startRefreshTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLifecycleStop() {
        stopRefreshTimer();
    }

    /**
     * Subscriptions are disposed on detach, so reattaching must restore them before the timer and
     * lifecycle observer.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeEvents();
        startRefreshTimer();
        registerLifecycle();
    }

    /**
     * The timer is stopped before the lifecycle observer is removed, so nothing ticks after this
     * view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopRefreshTimer();
        disposeSubscriptions();
        unregisterLifecycle();
        super.onDetachedFromWindow();
    }

    /**
     * Errors are printed and ignored; with no lifecycle owner, only the attach and detach calls
     * drive the timer.
     */
    private void registerLifecycle() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLifecycle() {
        try {
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A live timer is kept. The first delay is cacheTime + 1000 − elapsed since the last request,
     * floored at 0: with 30000 ms and a request 10000 ms ago, the first tick comes after 21000 ms,
     * then every 30000. Before any request lastRequestTime is 0, so the delay is 0.
     */
    private void startRefreshTimer() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            return;
        }
        if (autoRefresh && cacheTime > 0) {
            refreshSubscription = Observable.interval(Math.max(cacheTime + 1000 - (System.currentTimeMillis() - lastRequestTime), 0), cacheTime, TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .filter(this::shouldRefresh)
                    .subscribe(this::onRefreshTick, NativeView::onRefreshError);
        }
    }

    private boolean shouldRefresh(Long index) {
        return canRefresh();
    }

    /**
     * Clearing currentPlatformId lets the next ready event from either platform replace the ad,
     * regardless of priorityFb or oneShow.
     */
    private void onRefreshTick(Long index) {
        currentPlatformId = null;
        requestAd();
    }

    /**
     * Only records the time and resumes the manager; showing happens later through ready events.
     */
    public void requestAd() {
        lastRequestTime = System.currentTimeMillis();
        getAdManager().resume();
    }

    /**
     * A found lifecycle must be at least RESUMED; without one, screen state decides. Detached
     * views and any exception give false.
     */
    private boolean canRefresh() {
        try {
            if (!ViewCompat.isAttachedToWindow(this)) {
                return false;
            }
            if (getContext() == null) {
                return false;
            }
            Lifecycle lifecycle = getLifecycle();
            if (lifecycle != null) {
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return true;
                } else {
                    return false;
                }
            }
            return AdUtils.isScreenOn(getContext());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The parent is checked before the context, so a parent that owns a lifecycle takes
     * precedence.
     */
    private Lifecycle getLifecycle() {
        if (getParent() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getParent()).getLifecycle();
        } else if (getContext() instanceof LifecycleOwner) {
            return ((LifecycleOwner) getContext()).getLifecycle();
        }
        return null;
    }

    /**
     * The field stays set but disposed, which lets startRefreshTimer create a fresh timer.
     */
    private void stopRefreshTimer() {
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
    }

    private static void onRefreshError(Throwable error) {
    }

    public NativeAd getFbAd() {
        if (getAdManager() == null) {
            return null;
        }
        return getAdManager().getNativeAd();
    }

    public NativeBannerAd getFbBannerAd() {
        if (getAdManager() == null) {
            return null;
        }
        return getAdManager().getNativeBannerAd();
    }


    public UnifiedNativeAd getAdmobAd() {
        if (getAdManager() == null) {
            return null;
        }
        return getAdManager().getUnifiedAd();
    }

    /**
     * A platform is requested only when its layout attribute was given.
     */
    public void loadAds() {
        lastRequestTime = System.currentTimeMillis();
        boolean hasFb = facebookLayout != -1;
        boolean hasAdmob = admobLayout != -1;
        getAdManager().load(hasFb, hasAdmob);
    }

    public void stopLoading() {
        getAdManager().pause();
    }

    /**
     * Built once and cached, with the ids current at the first call. The refresh cache exists only
     * when cacheTime >= 0, so an unset -1 passes null. With all three ids null it throws
     * IllegalArgumentException rather than returning null.
     */
    protected final NativeAdManager getAdManager() {
        if (adManager != null) {
            return adManager;
        }
        ExpiringCache<String> refreshCache = null;
        if (cacheTime >= 0) {
            refreshCache = new ExpiringCache<String>(cacheTime, TimeUnit.MILLISECONDS);
        }

        if (slotId == null && admobId == null && facebookId == null) {
            throw new IllegalArgumentException("native init failed: reseon: slotId, admobId, facebookId all null");
        }
        adManager = NativeAdManager.getInstance(slotId, admobId, facebookId, isBanner, refreshCache);
        return adManager;
    }

    protected final AdSlot getSlotModel() {
        NativeAdManager adManager = getAdManager();
        return adManager != null ? adManager.getConfig() : null;
    }

    public final boolean isAdReady() {
        NativeAdManager adManager = getAdManager();
        if (adManager == null) {
            return false;
        }
        return adManager.isReady();
    }


    /**
     * Touch filtering runs before the switch to the main thread, so the predicate is called on the
     * posting thread. distinctUntilChanged runs before the ownership filter, so an equal repeated
     * event is dropped even if the one before it belonged to another view.
     */
    private void subscribeEvents() {
        if (eventSubscription == null || eventSubscription.isDisposed()) {
            eventSubscription = EventBus.getInstance().observe(AdReadyEvent.class)
                    .filter(this::allowsTouch)
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .filter(this::isOwnReadyEvent)
                    .subscribe(this::onAdEvent, NativeView::onEventError);
        }

        if (adEventSubscription == null || adEventSubscription.isDisposed()) {
            adEventSubscription = EventBus.getInstance().observe(AdLoadEvent.class)
                    .compose(ComposeTransformer.getInstance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::isOwnLoadEvent)
                    .subscribe(this::onAdClosed, NativeView::onSubscribeError);
        }
    }

    private boolean allowsTouch(AdReadyEvent event) {
        if (touchPredicate == null || touchPredicate.shouldTouch()) {
            return true;
        }
        return false;
    }

    private static void onEventError(Throwable error) {
    }

    /**
     * ObjectsCompat.equals treats two nulls as equal, so an event with a null unit id matches
     * whenever either id here is null.
     */
    private boolean isOwnReadyEvent(AdReadyEvent event) {
        return ObjectsCompat.equals(event.unitId, facebookId) || ObjectsCompat.equals(event.unitId, admobId);
    }

    private boolean isOwnLoadEvent(AdLoadEvent event) {
        return ObjectsCompat.equals(event.unitId, facebookId) || ObjectsCompat.equals(event.unitId, admobId);
    }

    /**
     * The Facebook id is tested first, so if both ids are equal the Facebook branch handles the
     * event. A Facebook ad is shown when nothing is on screen or priorityFb is set; an AdMob ad is
     * skipped only while a Facebook ad is shown with priorityFb. Exceptions are printed and
     * ignored.
     */
    private void onAdEvent(AdReadyEvent event) {
        if (oneShow && currentPlatformId != null && adType == 2) {
            return;
        }
        try {
            if (ObjectsCompat.equals(event.unitId, facebookId)) {
                if (facebookLayout == -1) {
                    return;
                }
                if (currentPlatformId == null || priorityFb) {
                    if (isBanner) {
                        showFbBannerAd(event.type);
                    } else {
                        showFbNativeAd(event.type);
                    }
                }
            } else if (ObjectsCompat.equals(event.unitId, admobId)) {
                if (admobLayout == -1) {
                    return;
                }
                if (currentPlatformId != null && ObjectsCompat.equals(currentPlatformId, facebookId) && priorityFb) {
                    return;
                }
                showAdmobAd(event.type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses must call through. The callback and holder removal run once, while AdShownEvent
     * is posted on every show, carrying firstShow before it is cleared.
     */
    @CallSuper
    protected void onAdShown(View view, Object object) {
        if (firstShow) {
            if (callback != null) {
                callback.onAdShown();
            }
            if (holderId != View.NO_ID) {
                removeHolderView();
            }
        }
        EventBus.getInstance().post(AdShownEvent.of(slotId, currentPlatformId, firstShow));
        firstShow = false;
    }

    /**
     * The parent's findViewById also searches this view's subtree; a missing holder is ignored.
     */
    private void removeHolderView() {
        try {
            if (getParent() instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) getParent();
                View hv = container.findViewById(holderId);
                if (hv != null) {
                    container.removeView(hv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invalidated or not-yet-loaded ads are skipped. The same ad object is only rebound, with no
     * onAdShown. A new ad replaces all children, is sized by fullLayout, and is recorded before
     * onAdShown so the posted event carries the new platform id.
     */
    private void showFbNativeAd(int adType) {
        NativeAd nativeAd = getFbAd();
        if (nativeAd == null || nativeAd.isAdInvalidated()) {
            return;
        }

        if (!nativeAd.isAdLoaded()) {
            return;
        }
        FacebookNativeAdView adView = getFbView();
        if (adView != null) {
            if (currentAd == nativeAd) {
                this.adType = adType;
                adView.bindNativeAd(nativeAd);
                return;
            }
            removeAllViews();
            clearViews();
            if (fullLayout) {
                addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            adView.bindNativeAd(nativeAd);
            currentAd = nativeAd;
            currentPlatformId = facebookId;
            this.adType = adType;
            onAdShown(adView, currentAd);
        }
    }

    /**
     * Same flow as the native variant, but adType is set before the identity check and the banner
     * view is used.
     */
    private void showFbBannerAd(int adType) {
        NativeBannerAd nativeAd = getFbBannerAd();
        if (nativeAd == null || nativeAd.isAdInvalidated()) {
            return;
        }

        if (!nativeAd.isAdLoaded()) {
            return;
        }
        FacebookNativeBannerView adView = getBannerFbView();
        if (adView != null) {
            this.adType = adType;
            if (currentAd == nativeAd) {
                adView.bindBannerAd(nativeAd);
                return;
            }
            removeAllViews();
            clearViews();
            if (fullLayout) {
                addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            adView.bindBannerAd(nativeAd);
            currentAd = nativeAd;
            currentPlatformId = facebookId;
            onAdShown(adView, currentAd);
        }
    }

    /**
     * No loaded or invalidated check is made here, and adType is updated even when no view can be
     * inflated.
     */
    private void showAdmobAd(int adType) {
        UnifiedNativeAd nativeAd = getAdmobAd();
        if (nativeAd == null) {
            return;
        }
        GoogleNativeAdView adView = getAdmobView();
        this.adType = adType;
        if (adView != null) {
            if (currentAd == nativeAd) {
                adView.bindNativeAd(nativeAd, circleIcon);
                return;
            }
            removeAllViews();
            clearViews();
            if (fullLayout) {
                addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                addView(adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            adView.bindNativeAd(nativeAd, circleIcon);
            currentAd = nativeAd;
            currentPlatformId = admobId;
            onAdShown(adView, currentAd);
        }
    }

    /**
     * Runs for every load event of this view; clearing the platform id re-enables replacement as
     * after a refresh tick.
     */
    private void onAdClosed(AdLoadEvent event) {
        currentPlatformId = null;
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * The slot model is fetched first, and a failure there, such as all ids null, is caught. If
     * the old view is attached, the new one is swapped in at once and bound when an ad exists;
     * otherwise it is just stored and used by the next show.
     */
    @Deprecated
    public void setAdmobView(GoogleNativeAdView adView) {
        try {
            adView.setSlotModel(getSlotModel());
            if (admobView != null && admobView.getParent() != null) {
                removeAllViews();
                admobView = adView;
                if (getAdmobAd() != null) {
                    addView(admobView);
                    admobView.bindNativeAd(getAdmobAd(), circleIcon);
                }
            } else {
                admobView = adView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public void setFbView(FacebookNativeAdView adView) {
        try {
            adView.setSlotModel(getSlotModel());
            if (fbView != null && fbView.getParent() != null) {
                removeAllViews();
                fbView = adView;
                if (getFbAd() != null) {
                    addView(fbView);
                    fbView.bindNativeAd(getFbAd());
                }
            } else {
                fbView = adView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setFbBannerView(FacebookNativeBannerView fbBannerView) {
        try {
            fbBannerView.setSlotModel(getSlotModel());
            if (this.fbBannerView != null && this.fbBannerView.getParent() != null) {
                removeAllViews();
                this.fbBannerView = fbBannerView;
                if (getFbBannerAd() != null) {
                    addView(this.fbBannerView);
                    this.fbBannerView.bindBannerAd(getFbBannerAd());
                }
            } else {
                this.fbBannerView = fbBannerView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The argument goes to setBackgroundResource, so it must be a drawable or color resource id.
     * The getters inflate views as a side effect, and a missing button stops the remaining updates
     * through the caught exception.
     */
    public void setNativeButtonColor(int colorId) {
        try {
            if (getFbView() != null) {
                View fbBtn = getFbView().findViewById(R.id.native_ad_call_to_action);
                fbBtn.setBackgroundResource(colorId);
            }
            if (getAdmobView() != null) {
                View adBtn = getAdmobView().findViewById(R.id.ad_call_to_action);
                adBtn.setBackgroundResource(colorId);
            }
            if (getBannerFbView() != null) {
                View fbBtn = getBannerFbView().findViewById(R.id.native_ad_call_to_action);
                fbBtn.setBackgroundResource(colorId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflated on first use with the slot config current then; null when no AdMob layout was
     * given.
     */
    private GoogleNativeAdView getAdmobView() {
        NativeAdManager adManager = getAdManager();
        AdSlot slot = adManager != null ? adManager.getConfig() : null;
        if (admobView == null && admobLayout != -1) {
            admobView = new GoogleNativeAdView(getContext(), admobLayout, slot);
        }
        return admobView;
    }

    private FacebookNativeAdView getFbView() {
        NativeAdManager adManager = getAdManager();
        AdSlot slot = adManager != null ? adManager.getConfig() : null;
        if (fbView == null && facebookLayout != -1) {
            fbView = new FacebookNativeAdView(getContext(), facebookLayout, slot);
        }
        return fbView;
    }

    /**
     * Uses the same Facebook layout resource as the native view.
     */
    private FacebookNativeBannerView getBannerFbView() {
        NativeAdManager adManager = getAdManager();
        AdSlot slot = adManager != null ? adManager.getConfig() : null;
        if (fbBannerView == null && facebookLayout != -1) {
            fbBannerView = new FacebookNativeBannerView(getContext(), facebookLayout, slot);
        }
        return fbBannerView;
    }


    private static void onSubscribeError(Throwable error) {
    }

    private void disposeSubscriptions() {
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        if (adEventSubscription != null && !adEventSubscription.isDisposed()) {
            adEventSubscription.dispose();
        }
    }

    private void destroyNativeAd() {
        if (currentAd instanceof NativeAdBase) {
            ((NativeAdBase) currentAd).destroy();
        } else if (currentAd instanceof UnifiedNativeAd) {
            ((UnifiedNativeAd) currentAd).destroy();
        }
    }

    /**
     * Only the AdMob view's ad is destroyed directly. The manager is destroyed but stays cached in
     * adManager.
     */
    public void destroyAds() {
        if (admobView != null) {
            admobView.destroyAd();
        }
        removeAllViews();
        getAdManager().destroy();
    }

    public void setCallback(NativeViewCallback callback) {
        this.callback = callback;
    }

    public void setPredicate(TouchPredicate predicate) {
        this.touchPredicate = predicate;
    }


}
