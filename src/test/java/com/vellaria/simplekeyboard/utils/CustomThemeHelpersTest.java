package com.vellaria.simplekeyboard.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomThemeHelpersTest {

    @Test
    public void bitmapLayerStartsNeutralAndAppliesEveryBar() {
        CustomBitmapLayer layer = new CustomBitmapLayer(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        assertEquals(3, layer.getSeekBars().size());

        // Bars at their centre leave the picture as it is.
        assertEquals(Color.rgb(200, 40, 40), layer.applyFilter(red, CustomBitmapLayer.MODE_SATURATION).getPixel(1, 1));
        layer.setSaturation(0);
        int grey = layer.applyFilter(red, CustomBitmapLayer.MODE_SATURATION).getPixel(1, 1);
        assertEquals(Color.red(grey), Color.blue(grey));
        layer.setBrightness(0);
        assertEquals(Color.BLACK, layer.applyFilter(red, CustomBitmapLayer.MODE_BRIGHTNESS).getPixel(1, 1));
    }
}
