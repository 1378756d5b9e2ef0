/*
 * Walks one InterstitialAdManager through loading and showing. Each showInterstitial call is
 * keyed, and a key is blocked for fifteen minutes after a show. Nothing is shown in debug mode or
 * without an active network. isLoaded tells whether a loaded ad remains; it turns false only after
 * both the Facebook and the AdMob ad have been shown.
 */
package com.vellaria.ad.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void showsOncePerFifteenMinutesPerKeyAndNeverOfflineOrInDebug() {
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        ads.loadAd();
        // Draining the main looper lets both ad loads complete before isLoaded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isLoaded());

        // The Facebook ad is shown first; the AdMob one waits for the next show of this key.
        ads.showInterstitial("theme");
        // The block is per key: "theme" is blocked right after its show.
        assertFalse(ads.canShow("theme"));
        // Another key is not blocked by the "theme" show.
        assertTrue(ads.canShow("gift"));
        ads.showInterstitial("theme");
        // During the block nothing is shown, so the AdMob ad is still loaded.
        assertTrue(ads.isLoaded());

        // Moving the main looper clock just past fifteen minutes lifts the block for "theme".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1));
        AdSdk.setDebug(true);
        // Debug mode suppresses the show even though the key is free again.
        ads.showInterstitial("theme");
        AdSdk.setDebug(false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the show is skipped as well; the earlier network info is put back
        // right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads.showInterstitial("theme");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(ads.isLoaded());

        // Only now, with the key free, debug off and the network up, is the AdMob ad shown,
        // leaving nothing loaded.
        ads.showInterstitial("theme");
        assertFalse(ads.isLoaded());
    }
}
