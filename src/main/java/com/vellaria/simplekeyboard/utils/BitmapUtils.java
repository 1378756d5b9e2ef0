package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BitmapUtils {

    private static final float DEFAULT_BLUR_RADIUS = 9.5f;

    /**
     * Sets a blurred copy of the bitmap as the view's background.
     */
    public static void applyBlurBackground(Bitmap bitmap, View view, Context context, float radius) {
        view.setBackgroundDrawable(toBlurredDrawable(bitmap, context, radius));
    }

    public static void applyBlurBackground(Bitmap bitmap, View view, Context context) {
        applyBlurBackground(bitmap, view, context, DEFAULT_BLUR_RADIUS);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable toBlurredDrawable(Bitmap bitmap, Context context, float radius) {
        return new BitmapDrawable(context.getResources(), blurBitmap(bitmap, radius));
    }

    /**
     * A new bitmap: the source blurred by three passes of a box blur of the given radius each way,
     * which comes close to a Gaussian blur.
     */
    public static Bitmap blurBitmap(Bitmap source, float radius) {
        int r = Math.max(1, Math.round(radius));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlurRows(pixels, turned, w, h, r);
            boxBlurRows(turned, pixels, h, w, r);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs each row of in (w by h, edges repeated) and writes it as a column of out (h by w).
     */
    private static void boxBlurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                int pin = in[row + Math.min(x + r + 1, w - 1)];
                int pout = in[row + Math.max(x - r, 0)];
                a += (pin >>> 24) - (pout >>> 24);
                red += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                g += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                b += (pin & 0xff) - (pout & 0xff);
            }
        }
    }

    /**
     * A blurred copy of the bitmap (a plain copy for a radius below 1); the source stays as it is.
     * The view and context are not needed by this blur.
     */
    public static Bitmap blur(Bitmap source, View view, Context context, int radius) {
        if (radius < 1) {
            return source.copy(Bitmap.Config.ARGB_8888, false);
        }
        return blurBitmap(source, radius);
    }
}
