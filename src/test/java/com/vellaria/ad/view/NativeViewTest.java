/*
 * Drives NativeView, the ad slot a layout declares, inside a real activity. showSlot builds a slot
 * with auto_request and a holder_id placeholder, puts both in one page set as the activity's
 * content, and counts the callback's shown and closed calls. It then idles the main looper so the
 * ad loads. The tests read the inflated ad layout's texts and images, and advance the looper clock
 * to see refreshes, the effect of pausing, and a reload after a click.
 */
package com.vellaria.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.vellaria.simplekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeViewTest {

    /**
     * setup() takes the activity through create, start and resume, so the slot sees a resumed
     * owner until pause is called.
     */
    private final ActivityController<FragmentActivity> owner = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FrameLayout page = new FrameLayout(owner.get());
    /**
     * These counters are bumped by the slot's callback; JUnit makes a new test instance per test,
     * so they start at zero.
     */
    private int shown;
    private int closed;

    /** A slot as a layout declares it, next to its placeholder, on the owner's screen. */
    private NativeView showSlot(org.robolectric.android.AttributeSetBuilder attrs) {
        View holder = new View(owner.get());
        // The placeholder gets the id that holder_id names; once an ad shows, it is gone from the
        // page, as the first test checks.
        holder.setId(android.R.id.empty);
        page.addView(holder);
        // auto_request is set, so loading starts without any explicit call from the test.
        NativeView slot = new NativeView(owner.get(), attrs.addAttribute(R.attr.auto_request, "true")
                .addAttribute(R.attr.holder_id, "@android:id/empty").build());
        slot.setCallback(new NativeView.NativeViewCallback() {
            @Override
            public void onAdShown() {
                shown++;
            }

            @Override
            public void onAdClosed() {
                closed++;
            }
        });
        // The slot and its placeholder share one parent, which is set as the content view so that
        // both are attached to the window.
        page.addView(slot);
        owner.get().setContentView(page);
        // 200 ms of looper time lets the ad load and bind before the caller looks at the slot.
        idle(200);
        return slot;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void facebookSlotShowsItsAdAndRefreshesWhileResumed() {
        NativeView slot = showSlot(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.facebook_id, "fb-native")
                .addAttribute(R.attr.facebook_layout, "@layout/ad_facebook_native")
                .addAttribute(R.attr.admob_id, "admob-native")
                .addAttribute(R.attr.admob_layout, "@layout/ad_admob_native")
                .addAttribute(R.attr.cache_time, "30"));

        // The Facebook layout's fields are filled, so when both ids are given the Facebook ad is
        // the one shown.
        assertEquals("Test ad", text(slot, R.id.native_ad_title));
        assertEquals("A plain ad for placement fb-native", text(slot, R.id.native_ad_body));
        assertEquals("Install", text(slot, R.id.native_ad_call_to_action));
        assertNotNull(slot.findViewById(R.id.native_ad_icon).getBackground());
        assertNotNull(slot.findViewById(R.id.native_ad_media).getBackground());
        // Showing the ad removed the placeholder from the page.
        assertNull(page.findViewById(android.R.id.empty));
        assertEquals(1, shown);

        NativeAd first = slot.getFbAd();
        // With cache_time 30, 31.5 s of looper time is enough for the slot to swap in a different
        // Facebook ad.
        idle(31_500);
        NativeAd refreshed = slot.getFbAd();
        assertNotSame(first, refreshed);
        assertEquals("Test ad", text(slot, R.id.native_ad_title));
        // The refresh rebinds the layout without a second onAdShown.
        assertEquals(1, shown);

        owner.pause();
        // While the owner is paused, no refresh happens even over 61 s, which spans two cache
        // periods.
        idle(61_000);
        assertSame(refreshed, slot.getFbAd());
    }

    @Test
    public void admobSlotLoadsAnotherAdAfterAClick() {
        NativeView slot = showSlot(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.admob_id, "admob-only")
                .addAttribute(R.attr.admob_layout, "@layout/ad_admob_native"));

        // With only an AdMob id, the AdMob layout's fields are the ones filled.
        assertEquals("Test ad", text(slot, R.id.ad_headline));
        assertEquals("A plain ad for unit admob-only", text(slot, R.id.ad_body));
        assertEquals("Open", text(slot, R.id.ad_call_to_action));
        assertNotNull(slot.findViewById(R.id.ad_media).getBackground());
        UnifiedNativeAd clicked = slot.getAdmobAd();

        // A click on the call to action counts as one close and makes the slot load a different
        // AdMob ad, bound into the same layout.
        slot.findViewById(R.id.ad_call_to_action).performClick();
        idle(200);
        assertEquals(1, closed);
        assertNotNull(slot.getAdmobAd());
        assertNotSame(clicked, slot.getAdmobAd());
        assertEquals("Test ad", text(slot, R.id.ad_headline));
    }
}
