/*
 * Robolectric test that both keyboard preview screens close themselves on every way of dismissing
 * them. open builds a plain host activity and has it start the requested preview by the route the
 * app uses. It checks the class of the started intent, then builds the preview from that intent.
 * For each preview type, the single test opens a fresh instance for each dismiss path: a tap on
 * the root, back, an outside touch, the keyboard-hidden broadcast, and a root that shrinks and
 * then regains its height.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellaria.simplekeyboard.utils.KeyboardViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewKeyboardActivityTest {

    /**
     * Each call builds a new host and a new preview, so the finishing state of one path never
     * carries into the next check.
     */
    private static <T extends Activity> T open(Class<T> type) {
        // The first is started as the app's screens start it; the second is opened by the template
        // screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == PreviewKeyboardActivity.class) {
            KeyboardViewUtils.openPreviewKeyboard(screen);
        } else {
            screen.startActivity(new Intent(screen, type));
        }
        // The intent the host tried to start; if nothing was started this is null and the next
        // line fails.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void previewsCloseOnTapBackOutsideTouchBroadcastAndKeyboardGone() {
        // A raw Class array, so both preview types run through the same five paths.
        for (Class<? extends Activity> type : new Class[]{PreviewKeyboardActivity.class,
                PreviewKeyboardAfterGetBgActivity.class}) {
            Activity tapped = open(type);
            assertFalse(tapped.isFinishing());
            tapped.findViewById(R.id.foto_preview_keyboard_rootview).performClick();
            assertTrue(tapped.isFinishing());

            Activity backed = open(type);
            backed.onBackPressed();
            assertTrue(backed.isFinishing());

            Activity outside = open(type);
            long now = SystemClock.uptimeMillis();
            // An ACTION_OUTSIDE event, which reports a touch that fell beyond the activity's
            // window.
            outside.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            assertTrue(outside.isFinishing());

            Activity hidden = open(type);
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.vellaria.simplekeyboard.KEYBOARD_HIDDEN"));
            // The broadcast reaches its receiver only when the main looper runs, so the looper is
            // drained before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(hidden.isFinishing());

            // The keyboard takes the lower part of the window, then goes away.
            Activity shrunk = open(type);
            View root = shrunk.findViewById(R.id.foto_preview_keyboard_rootview);
            int bottom = root.getBottom();
            // Halving the bottom simulates a keyboard over the lower half. The test expects no
            // finish while shrunk and a finish once the full height is back, so the shrink is
            // dispatched before the restore.
            root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom / 2);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertFalse(shrunk.isFinishing());
            root.layout(root.getLeft(), root.getTop(), root.getRight(), bottom);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertTrue(shrunk.isFinishing());
        }
        // The first preview carries the ad slot.
        assertEquals(View.VISIBLE, open(PreviewKeyboardActivity.class).findViewById(R.id.native_view)
                .getVisibility());
    }
}
