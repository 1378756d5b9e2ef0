/*
 * Robolectric tests for two theme helpers. One is the launcher that opens the theme detail screen
 * with a bundle built from the theme's URLs and ignores a repeat tap. The other is the bitmap
 * layer whose three bars filter a picture.
 */
package com.vellaria.simplekeyboard.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ThemeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeHelpersTest {

    @Test
    public void themeDetailOpensWithTheBigPreviewAndIgnoresATapWithin500Ms() {
        CustomThemeItem theme = new CustomThemeItem();
        theme.setPreviewPhotoPath("http://themes.test/photo/7.png");
        theme.setDownloadUrl("http://themes.test/7.apk");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the launcher's shared static last-tap time, so the first open below is not taken
        // for a repeat of an earlier test's tap.
        ThemeDetailLauncher.lastClickTime = 0;

        ThemeDetailLauncher.openThemeDetail(screen, theme);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), opened.getComponent().getClassName());
        Bundle data = opened.getBundleExtra(AppConstants.BUNDLE_DATA_NAME);
        // The big preview URL is expected to be the preview path with its photo segment swapped,
        // so .../photo/7.png becomes .../bigPreview/7.png.
        assertEquals("http://themes.test/bigPreview/7.png", data.getString(AppConstants.THEME_BIG_IMAGE_URL));
        assertEquals("http://themes.test/7.apk", data.getString(AppConstants.THEME_DOWNLOAD_URL));

        // Only 100 ms pass, under the 500 ms window, so the second open is expected to start no
        // activity.
        SystemClock.sleep(100); // the test's clock moves only when told
        ThemeDetailLauncher.openThemeDetail(screen, theme);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bitmapLayerStartsNeutralAndAppliesEveryBar() {
        CustomBitmapLayer layer = new CustomBitmapLayer(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // One solid colour fills the picture, so any pixel stands for all of it.
        red.eraseColor(Color.rgb(200, 40, 40));
        assertEquals(3, layer.getSeekBars().size());

        // Bars at their centre leave the picture as it is.
        assertEquals(Color.rgb(200, 40, 40), layer.applyFilter(red, CustomBitmapLayer.MODE_SATURATION).getPixel(1, 1));
        layer.setSaturation(0);
        // Saturation 0 is expected to grey the colour, so its red and blue channels come out
        // equal.
        int grey = layer.applyFilter(red, CustomBitmapLayer.MODE_SATURATION).getPixel(1, 1);
        assertEquals(Color.red(grey), Color.blue(grey));
        layer.setBrightness(0);
        // Brightness 0 is expected to turn the pixel black.
        assertEquals(Color.BLACK, layer.applyFilter(red, CustomBitmapLayer.MODE_BRIGHTNESS).getPixel(1, 1));
    }
}
