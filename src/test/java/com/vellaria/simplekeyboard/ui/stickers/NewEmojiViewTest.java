/*
 * Robolectric tests for the sticker panel and its picture cache. The first opens the panel on a
 * running keyboard, counts the bundled stickers, taps one and checks the typed link, then deletes
 * a character and returns to the keyboard. The second fills the shared picture folder past its
 * limit and expects the cache clear to empty it.
 */
package com.vellaria.simplekeyboard.ui.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewEmojiViewTest {

    @Test
    public void stickersFromTheBundledListAndATapTypesTheLink() {
        RunningKeyboard kb = new RunningKeyboard("en_US");
        NewEmojiView panel = (NewEmojiView) kb.openPanel(R.id.imageButton_pic);
        GridView grid = panel.findViewById(R.id.foto_new_emoji_gridview);
        // The bundled list is expected to hold 12 stickers.
        assertEquals(12, grid.getCount());
        grid.getChildAt(0).findViewById(R.id.foto_new_emoji_draweeview).performClick();
        // The link is typed padded, with one space before it and two after, so the back-space
        // below removes just one trailing space.
        assertEquals(" http://media.example.com/sticker/01.png  ", kb.text());
        panel.findViewById(R.id.foto_new_emoji_back_space).performClick();
        // Back-space takes effect only once the main looper has run its queued work.
        RunningKeyboard.idle();
        assertEquals(" http://media.example.com/sticker/01.png ", kb.text());
        panel.findViewById(R.id.foto_new_emoji_back_keyboard).performClick();
        assertTrue(kb.keyboardShown());
    }

    @Test
    public void aSharedPictureFolderOfMoreThan30FilesIsEmptied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "share/pic");
        dir.mkdirs();
        // 31 files, one more than 30, so the folder crosses the limit.
        for (int i = 0; i < 31; i++) {
            new File(dir, i + ".png").createNewFile();
        }
        NewEmojiView.clearSharedPicCache(app);
        assertEquals(0, dir.listFiles().length);
    }
}
