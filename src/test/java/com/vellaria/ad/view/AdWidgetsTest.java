/*
 * Checks two ad view widgets. RatioAdImageView takes its measured height from an exact width
 * divided by its viewRadio aspect ratio. UnderlineTextVIew sets the underline paint flag on
 * creation without dropping anti-aliasing.
 */
package com.vellaria.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.vellaria.simplekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWidgetsTest {

    @Test
    public void ratioImageTakesItsHeightFromItsWidthAndUnderlinedTextStaysSmooth() {
        Context context = RuntimeEnvironment.getApplication();
        RatioAdImageView image = new RatioAdImageView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.viewRadio, "2").build());
        image.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With width 400 exactly and ratio 2, the height is 400 / 2 = 200, even though the height
        // spec is unspecified.
        assertEquals(200, image.getMeasuredHeight());
        // A new ratio on a laid-out view takes effect at the next measure.
        image.layout(0, 0, 400, 200);
        // After a layout at 400 × 200, ratio 4 gives 400 / 4 = 100 at the next measure.
        image.setAspectRatio(4);
        image.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(100, image.getMeasuredHeight());

        // Both flags are bits in one paint flag word, so each is checked on its own with a mask.
        int flags = new UnderlineTextVIew(context).getPaintFlags();
        assertTrue((flags & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertTrue((flags & Paint.ANTI_ALIAS_FLAG) != 0);
    }
}
