/*
 * Checks that the home screen's font list is filled from the /data/fonts folder, and that tapping
 * a font stores its path, broadcasts a theme update, opens the preview screen and marks the row as
 * selected. The test copies a font of the machine into that folder next to a text file that also
 * ends in .ttf. It then opens MainActivity through HomeTestSupport, waits for the list's adapter,
 * and clicks the row that shows the font's full name. The finally block removes whatever the test
 * created.
 */
package com.vellaria.simplekeyboard.ui;

import static com.vellaria.simplekeyboard.ui.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FontFragmentTest {

    /** A font of the machine under 300000 bytes, and the full name in its 'name' table. */
    private static final String[][] FONTS = {
            {"/usr/share/fonts/truetype/noto/NotoMono-Regular.ttf", "Noto Mono"},
            {"/usr/share/fonts/truetype/dejavu/DejaVuSansMono-Oblique.ttf", "DejaVu Sans Mono Oblique"},
    };

    @Test
    public void fontsInTheFontFolderAreListedAndATapStoresTheFont() throws Exception {
        // The first font is used when it exists, otherwise the second; source[0] is the path to
        // copy and source[1] is the name the row must show.
        String[] source = new File(FONTS[0][0]).exists() ? FONTS[0] : FONTS[1];
        File data = new File("/data");
        // Recorded before mkdirs so that cleanup deletes /data only if this test made it; mkdirs
        // returns false for a folder that already existed, so madeDir keeps an existing fonts
        // folder in the same way.
        boolean madeData = !data.exists();
        File dir = new File(data, "fonts");
        boolean madeDir = dir.mkdirs();
        File font = new File(dir, "home-test.ttf");
        File notAFont = new File(dir, "home-test-text.ttf");
        try {
            Files.copy(new File(source[0]).toPath(), font.toPath());
            // A file with a font's extension but text content, present while the list is built.
            Files.write(notAFont.toPath(), "not a font".getBytes(StandardCharsets.UTF_8));
            // Enabled and current; setIme also zeroes the last click time so the tap below is not
            // taken as a rapid second one.
            setIme(true, true);
            MainActivity main = startMain();
            RecyclerView fonts = main.findViewById(R.id.font_select_recyclerview);
            // The adapter is set later. This polls up to 200 times at 50 ms, about 10 seconds, and
            // idles the main looper each round so posted work can run; it stops as soon as an
            // adapter exists.
            for (int i = 0; i < 200 && fonts.getAdapter() == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.GONE, main.findViewById(R.id.font_select_progressbar).getVisibility());
            // Two rows with one real font and one text file in the folder.
            assertEquals(2, fonts.getAdapter().getItemCount());

            // click binds rows until one's font_name equals the full name, clicks it, then idles
            // the looper so posted work finishes before the checks.
            click(fonts, source[1]);
            assertEquals(font.getPath(), AppPreferences.getFontStylePath());
            assertEquals("com.vellaria.simplekeyboard.update.theme.action",
                    shadowOf(app()).getBroadcastIntents().get(0).getAction());
            assertEquals(".PreviewKeyboardActivity", nextStartedClass());
            // row binds a new holder, so this checks that a fresh bind marks the stored font.
            assertEquals(View.VISIBLE,
                    row(fonts, source[1]).itemView.findViewById(R.id.font_selected).getVisibility());
        } finally {
            font.delete();
            notAFont.delete();
            if (madeDir) dir.delete();
            if (madeData) data.delete();
        }
    }
}
