package com.vellaria.simplekeyboard.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.InputView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.ui.ContentViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardEditorViewTest {

    @Test
    public void editorMovesTheCursorCopiesDeletesAndKeepsItsHistory() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        kb.editor.setText("hello");
        kb.editor.setSelection(5);
        ((InputView) kb.find(R.id.main_keyboard_frame).getParent()).showPanel(8);
        RunningKeyboard.idle();
        KeyboardEditorView panel = (KeyboardEditorView) ContentViewManager.getInstance().getCurrentView();
        // In selection mode the arrows move the selection's end: a tap once, 20 ms after the
        // release; held, at 350, 400 and 450 ms and once more on release.
        panel.findViewById(R.id.tv_select).performClick();
        View left = panel.findViewById(R.id.tv_left);
        RunningKeyboard.touch(left, MotionEvent.ACTION_DOWN);
        RunningKeyboard.touch(left, MotionEvent.ACTION_UP);
        RunningKeyboard.idleFor(30);
        assertEquals(4, kb.editor.getSelectionEnd());
        RunningKeyboard.touch(left, MotionEvent.ACTION_DOWN);
        RunningKeyboard.idleFor(460);
        RunningKeyboard.touch(left, MotionEvent.ACTION_UP);
        RunningKeyboard.idleFor(30);
        assertEquals(0, kb.editor.getSelectionEnd());
        panel.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) kb.editor.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getText().toString());
        panel.findViewById(R.id.delete).performClick();
        RunningKeyboard.idle();
        assertEquals("hell", kb.text());

        // The copy history: a header, then the newest entry first; a tap types the entry.
        panel.addToHistory("two\nlines");
        panel.findViewById(R.id.clipboard_ll).performClick();
        RunningKeyboard.idleFor(50);
        RecyclerView history = panel.findViewById(R.id.clipboard_rv);
        assertEquals(3, history.getAdapter().getItemCount());
        history.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("hellhello", kb.text());
        assertTrue(kb.keyboardShown());
        // A long press removes an entry; the history is written when the window hides and read
        // back by the next editor panel, entries of several lines included.
        ((InputView) kb.find(R.id.main_keyboard_frame).getParent()).showPanel(8);
        RunningKeyboard.idleFor(50);
        history.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals(2, history.getAdapter().getItemCount());
        // A line of an entry may end in the separator, '*'.
        panel.addToHistory("ends in *\nand goes on");
        kb.ime.hideWindow();
        RunningKeyboard.idle();
        KeyboardEditorView reloaded = new KeyboardEditorView(kb.ime);
        assertEquals("ends in *\nand goes on", reloaded.getFirstText().toString());
        // The header and the two entries, "two\nlines" as one.
        assertEquals(3, ((RecyclerView) reloaded.findViewById(R.id.clipboard_rv)).getAdapter().getItemCount());
    }
}
