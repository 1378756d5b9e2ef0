/*
 * Tests the clipboard panel opened from a running keyboard. The panel merges the system clip with
 * the history kept in AppPreferences, stored as one string joined by _CLIPBOARD_SPLIT_, and lists
 * the entries in a GridView. A tap types an entry and a long press only removes one; the stored
 * string is read back after each step.
 */
package com.vellaria.simplekeyboard.ui.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardViewTest {

    @Test
    public void clipAndHistoryListedATapTypesALongPressOnlyRemoves() {
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "copied"));
        // Two stored history entries; opening the panel should put the current clip in front of
        // them.
        AppPreferences.setClipboardStrings("older_CLIPBOARD_SPLIT_oldest");
        RunningKeyboard kb = new RunningKeyboard("en_US");
        ClipboardView panel = (ClipboardView) kb.openPanel(R.id.imageButton_clipboard);
        GridView grid = panel.findViewById(R.id.clipboard_layout_gridview);
        // Three cells: the system clip first, then the two stored entries.
        assertEquals(3, grid.getCount());
        assertEquals("copied", grid.getItemAtPosition(0));
        // Opening the panel writes the clip into the stored history ahead of the older entries.
        assertEquals("copied_CLIPBOARD_SPLIT_older_CLIPBOARD_SPLIT_oldest", AppPreferences.getClipboardStrings());

        // Long press on "older", then release: it is removed, and nothing is typed.
        View older = grid.getChildAt(1);
        // Touches go to the centre of the second cell, computed from its bounds in the grid.
        float x = older.getLeft() + older.getWidth() / 2f;
        float y = older.getTop() + older.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles past the system long-press timeout, with 200 ms to spare, while the finger is
        // still down.
        RunningKeyboard.idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        // The up event reuses the down time, so the two events form one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        RunningKeyboard.idle();
        assertEquals("", kb.text());
        // With "older" removed, the stored string ends in a separator followed by an empty last
        // part.
        assertEquals("copied_CLIPBOARD_SPLIT_oldest_CLIPBOARD_SPLIT_", AppPreferences.getClipboardStrings());
        assertTrue(kb.keyboardShown());

        // Opened again, the panel lists the clip of the moment.
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "fresh"));
        // grid is the view found at the first opening, so reopening reuses that panel and
        // refreshes its first cell with the new clip.
        kb.openPanel(R.id.imageButton_clipboard);
        assertEquals("fresh", grid.getItemAtPosition(0));
        // Position 2 now holds "oldest", because "older" was removed; a tap types it and the
        // keyboard stays shown.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("oldest", kb.text());
        assertTrue(kb.keyboardShown());
    }
}
