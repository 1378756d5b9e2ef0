/*
 * Checks how AdSdk hands ad unit ids to the ad managers, and how NativeAdManager loads, announces
 * and disposes of Facebook and AdMob native ads. Readiness is watched through the shared EventBus
 * as AdReadyEvent posts. Events are collected while subscribed and the subscription is disposed
 * before asserting. Main-looper time is advanced by 200 ms so that loads finish and their events
 * are posted.
 */
package com.vellaria.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.vellaria.ad.config.AdReadyEvent;
import com.vellaria.ad.model.AdConfig;
import com.vellaria.ad.model.AdIdPair;
import com.vellaria.ad.model.AdSlot;
import com.vellaria.bus.EventBus;
import com.vellaria.simplekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    @Test
    public void appIdsAndPlacementsReachTheAdManagers() {
        Context app = RuntimeEnvironment.getApplication();
        // The interstitial ids start as the string resources, and the shared ad cache's timeout is
        // one minute, 60000 ms.
        assertEquals(app.getString(R.string.facebook_interstitial), AdSdk.facebookInterstitialId);
        assertEquals(app.getString(R.string.admob_interstitial), AdSdk.admobInterstitialId);
        assertEquals(TimeUnit.MINUTES.toMillis(1), AdSdk.cache.getTimeoutMillis());

        // A placement that arrives after its manager was made moves the manager to its ids.
        NativeAdManager manager = NativeAdManager.getInstance("theme_list", "admob-old", "fb-old");
        AdSlot slot = new AdSlot("theme_list", null, new AdSlot.AdIds("fb-new", "admob-new"));
        // applyConfig replaces the interstitial id pair and also pushes the slot to the manager
        // already made for its placement name.
        AdSdk.applyConfig(new AdConfig(new AdIdPair("fb-interstitial", "admob-interstitial"),
                Collections.singletonList(slot)));
        assertEquals("fb-interstitial", AdSdk.facebookInterstitialId);
        // The manager keeps the very slot object passed in the config, not a copy of it.
        assertSame(slot, manager.getConfig());

        Set<String> ready = new TreeSet<>();
        Disposable events = EventBus.getInstance().observe(AdReadyEvent.class).subscribe(e -> ready.add(e.unitId));
        // The ready events name admob-new and fb-new, not admob-old or fb-old, so loading uses the
        // ids from the slot.
        manager.load(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        events.dispose();
        // A TreeSet makes the check independent of which network reports first.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("admob-new", "fb-new")), ready);
    }

    @Test
    public void managerDestroysTheFacebookAdItReplacesOrReleases() {
        List<String> ready = new ArrayList<>();
        Disposable events = EventBus.getInstance().observe(AdReadyEvent.class)
                .subscribe(e -> ready.add(e.unitId + " key " + (e.key != null)));
        // This manager is made without a placement, from an AdMob id and a Facebook id alone.
        NativeAdManager manager = NativeAdManager.getInstance("admob-pair", "fb-pair");
        manager.load(true, false);
        // Taken before resume, so this is the ad that resume replaces; resume must destroy it.
        NativeAd loading = manager.getNativeAd();
        manager.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        events.dispose();
        assertTrue(loading.isAdInvalidated());
        // A list keeps arrival order: the Facebook ad is expected to report before the AdMob one,
        // and both events carry a non-null key.
        assertEquals(Arrays.asList("fb-pair key true", "admob-pair key true"), ready);

        // The four-argument form with true gives a manager of NativeBannerAd, here with no AdMob
        // id.
        NativeAdManager banners = NativeAdManager.getInstance("banner_slot", null, "fb-banner", true);
        banners.load(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        NativeBannerAd banner = banners.getNativeBannerAd();
        // release destroys the banner it is handed and drops it, so the manager has no banner
        // until it loads again.
        banners.release(banner);
        assertTrue(banner.isAdInvalidated());
        assertNull(banners.getNativeBannerAd());
    }
}
