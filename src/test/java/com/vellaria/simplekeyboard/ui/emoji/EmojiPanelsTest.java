/*
 * Tests the emoji panels opened from a running keyboard's toolbar buttons. The first test types
 * faces in AdEmojiView, checks a single and a held backspace, shows the plain EmojiView through
 * ContentViewManager with a listener, and checks that the chosen tab survives clearing the panels.
 * The second types face and art text from their grids and checks that one backspace removes a
 * whole pick only right after it was made.
 */
package com.vellaria.simplekeyboard.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.ui.ContentViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelsTest {

    @Test
    public void emojiPanelTypesDeletesRepeatsAndRemembersItsTab() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        AdEmojiView panel = (AdEmojiView) kb.openPanel(R.id.imageButton_emoj);
        ViewPager pager = panel.findViewById(R.id.pager);
        // Page 0 of the pager is the faces page, a RecyclerView.
        RecyclerView faces = (RecyclerView) pager.getChildAt(0);
        // Position 0 is the ad header; 1 is the first face, U+1F600.
        faces.findViewHolderForAdapterPosition(1).itemView.performClick();
        faces.findViewHolderForAdapterPosition(2).itemView.performClick();
        faces.findViewHolderForAdapterPosition(3).itemView.performClick();
        faces.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Each of these emoji is a surrogate pair, so four taps give eight UTF-16 chars.
        assertEquals("\uD83D\uDE00\uD83D\uDE01\uD83D\uDE02\uD83D\uDE03", kb.text());
        // One backspace removes the whole last emoji, both halves of the pair, once the looper
        // runs.
        panel.findViewById(R.id.back_space).performClick();
        RunningKeyboard.idle();
        assertEquals("\uD83D\uDE00\uD83D\uDE01\uD83D\uDE02", kb.text());
        // Held: one backspace at once, then one every 50 ms until the finger lifts.
        panel.findViewById(R.id.back_space).performLongClick();
        RunningKeyboard.idleFor(60);
        RunningKeyboard.touch(panel.findViewById(R.id.back_space), MotionEvent.ACTION_UP);
        RunningKeyboard.idleFor(200);
        // From three emoji to one: the press deletes one at once, the repeat at 50 ms another, and
        // the 200 ms after release add none.
        assertEquals("\uD83D\uDE00", kb.text());
        // EmojiView, the same panel without the ad header, when shown.
        ContentViewManager.getInstance().showView(EmojiView.class);
        EmojiView plain = (EmojiView) ContentViewManager.getInstance().getCurrentView();
        final String[] picked = new String[1];
        // Only the pick is recorded; the other callbacks are left empty.
        plain.setEventListener(new EmojiView.EmojiListener() {
            public void onEmojiPicked(String emoji) { picked[0] = emoji; }
            public void onBackspace() { }
            public void onKeyboardBack() { }
        });
        // Idles so the panel can build its pages before the grid is read.
        RunningKeyboard.idleFor(100);
        ViewGroup grid = (ViewGroup) ((ViewPager) plain.findViewById(R.id.pager)).getChildAt(0);
        grid.getChildAt(1).performClick();
        // EmojiView reports the code point as hex text, here 1F601 for the second cell.
        assertEquals("1F601", picked[0]);
        panel = (AdEmojiView) kb.openPanel(R.id.imageButton_emoj);
        // The tab strip switches pages; the panel opens on the last tab next time.
        ((ViewGroup) panel.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // pager was found at the first opening, so the reopened panel is the same instance.
        assertEquals(3, pager.getCurrentItem());
        panel.findViewById(R.id.back_keyboard).performClick();
        assertTrue(kb.keyboardShown());
        ContentViewManager.getInstance().clear();
        AdEmojiView reopened = (AdEmojiView) kb.openPanel(R.id.imageButton_emoj);
        // Even after ContentViewManager is cleared, the panel opened next starts on page 3.
        assertEquals(3, ((ViewPager) reopened.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void faceAndArtPanelsTypeTextThatOneBackspaceDeletesWhole() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        kb.editor.setText("ab");
        // With the cursor after "ab", picks go in at the end.
        kb.editor.setSelection(2);
        String[] faces = kb.editor.getResources().getStringArray(R.array.face_emoji_list);
        FaceEmojiView face = (FaceEmojiView) kb.openPanel(R.id.imageButton_face);
        GridView grid = face.findViewById(R.id.text_emoji_gridview);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("ab" + faces[2], kb.text());
        // Right after a pick, one backspace removes the whole picked string.
        face.findViewById(R.id.text_emoji_back_space).performClick();
        assertEquals("ab", kb.text());
        // The next backspace deletes one character again.
        face.findViewById(R.id.text_emoji_back_space).performClick();
        RunningKeyboard.idle();
        assertEquals("a", kb.text());
        face.findViewById(R.id.text_emoji_back_keyboard).performClick();
        assertTrue(kb.keyboardShown());

        String[] art = kb.editor.getResources().getStringArray(R.array.art_emoji_list);
        ArtEmojiView artPanel = (ArtEmojiView) kb.openPanel(R.id.imageButton_heart);
        grid = artPanel.findViewById(R.id.text_emoji_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("a" + art[0], kb.text());
        artPanel.findViewById(R.id.text_emoji_back_space).performClick();
        assertEquals("a", kb.text());
        // After a pick, text typed on the keys: a backspace deletes one character of it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        artPanel.findViewById(R.id.text_emoji_back_keyboard).performClick();
        assertTrue(kb.keyboardShown());
        // Text appended straight to the editor acts as keys typed after the pick, so the next
        // backspace removes only the "y".
        kb.editor.getText().append("xy");
        kb.openPanel(R.id.imageButton_face).findViewById(R.id.text_emoji_back_space).performClick();
        RunningKeyboard.idle();
        assertEquals("a" + art[0] + "x", kb.text());
    }
}
