/*
 * Checks the theme detail screen end to end. openDetail launches it through ThemeDetailLauncher
 * from a bare host activity, then builds ThemeDetailActivity from the intent that launch recorded,
 * so each call yields a fresh screen for one store theme. The test then follows the big preview,
 * the store button and the two ways of closing.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.ThemeDetailLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    private static ThemeDetailActivity openDetail() {
        CustomThemeItem neon = new CustomThemeItem("", "file:///none/photo/neon.png", "Neon", 3, 10001, 0);
        neon.setDownloadUrl("https://play.google.com/store/apps/details?id=com.fotoable.keyboard.theme.neon");
        // lastClickTime is a static field, so it is reset before every launch to keep a value left
        // by an earlier call from carrying into this one; openDetail runs twice in the test.
        ThemeDetailLauncher.lastClickTime = 0;
        ThemeDetailLauncher.openThemeDetail(Robolectric.buildActivity(Activity.class).setup().get(), neon);
        return Robolectric.buildActivity(ThemeDetailActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void bigPreviewDownloadFromTheStoreAndSlideAway() {
        ThemeDetailActivity detail = openDetail();
        SimpleDraweeView preview = detail.findViewById(R.id.foto_theme_detail_view);
        // The item carries only the photo URL, yet the preview loads the same file name under
        // bigPreview, so the screen derives the big image path from the thumbnail URL.
        assertTrue(preview.getController().toString().contains("file:///none/bigPreview/neon.png"));

        detail.findViewById(R.id.show_keyboard_theme_downloadview).performClick();
        Intent store = nextStarted();
        assertEquals("https://play.google.com/store/apps/details?id=com.fotoable.keyboard.theme.neon", store.getDataString());
        // The store intent carries the item's download URL and is also pinned to the store app's
        // package.
        assertEquals("com.android.vending", store.getPackage());

        detail.onBackPressed();
        // Back does not finish at once; the screen finishes only after the main looper runs its
        // delayed work, here within one second.
        assertFalse(detail.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());

        detail = openDetail();
        // A tap on the surrounding layout closes the screen in the same delayed way.
        detail.findViewById(R.id.foto_show_relative_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());
    }
}
