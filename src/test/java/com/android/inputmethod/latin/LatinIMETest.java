package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.theme.ThemeConstants;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.SettingIndex.SettingIndexView;
import com.vellaria.simplekeyboard.ui.clipboard.ClipboardView;
import com.vellaria.simplekeyboard.ui.emoji.AdEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.ArtEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.FaceEmojiView;
import com.vellaria.simplekeyboard.ui.emoji.KeyboardEditorView;
import com.vellaria.simplekeyboard.ui.gif.GifNewShowView;
import com.vellaria.simplekeyboard.ui.stickers.NewEmojiView;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.AppConstants2;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

/**
 * The keyboard service started as the system starts it (RunningKeyboard). Keys are tapped on the
 * keyboard view.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    private static final String[] LATIN = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] HANGUL = {"ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ", "ㅁㄴㅇㄹㅎㅗㅓㅏㅣ", "ㅋㅌㅊㅍㅠㅜㅡ"};
    private static final String[] CYRILLIC = {"йцукенгшщзх", "фывапролджэ", "ячсмитьбю"};

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningKeyboard kb;

    /** Taps keys as laid out by MainKeyboardView; '<' is delete, '\t' edit, ' ' space, '\n' enter. */
    private void type(String keys) {
        View keyboard = kb.find(R.id.keyboard_view);
        String[] rows = keys.matches(".*[ㄱ-ㅣ].*") ? HANGUL : keys.matches(".*[а-я].*") ? CYRILLIC : LATIN;
        float columns = Math.max(10, Math.max(rows[0].length(), rows[2].length() + 1.5f));
        float unit = keyboard.getWidth() / columns;
        int height = keyboard.getResources().getDimensionPixelSize(R.dimen.key_height);
        for (char c : keys.toCharArray()) {
            int row = 3;
            float x = c == ' ' ? (columns - 2.5f) / 2 * unit : c == '\t' ? 0.75f * unit : (columns - 1.25f) * unit;
            for (int r = 0; r < 3; r++) {
                float start = (columns - rows[r].length() - (r == 2 ? 1.5f : 0)) * unit / 2;
                int i = rows[r].indexOf(c);
                if (i >= 0 || (c == '<' && r == 2)) {
                    row = r;
                    x = start + (i >= 0 ? i + 0.5f : rows[r].length() + 0.75f) * unit;
                }
            }
            float y = keyboard.getPaddingTop() + (row + 0.5f) * height;
            // Through the window, as a finger: the input view may take the touch first.
            int[] at = new int[2];
            keyboard.getLocationInWindow(at);
            View window = kb.ime.getWindow().getWindow().getDecorView();
            RunningKeyboard.touch(window, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
            RunningKeyboard.touch(window, MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
        }
    }

    @Test
    public void startsForAnEditorWithItsInputView() {
        kb = new RunningKeyboard("en_US");
        assertTrue(kb.ime.isInputViewShown());
        assertTrue(kb.find(R.id.candidates_container_view).isShown());
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        assertEquals("com.example.notes", AppConstants.pendingText);
        Set<String> languages = PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("subtype_local_set", null);
        assertTrue(languages.contains("en_US"));
        // The dictionaries' hourly decay alarm.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void typedKeysReachTheEditorAndDeleteDeletes() {
        kb = new RunningKeyboard("en_US");
        type("hi yo<\n");
        assertEquals("hi y\n", kb.text());
    }

    private ViewGroup waitForSuggestions() throws InterruptedException {
        for (int i = 0; i < 500 && !kb.find(R.id.suggestion_strip_view).isShown(); i++) {
            Thread.sleep(10);
            RunningKeyboard.idle();
        }
        return kb.find(R.id.suggestion_words);
    }

    @Test
    public void wordFromTheInstalledDictionaryIsSuggestedAndCommitted() throws Exception {
        File dir = new File(DisplayUtils.getDictionaryDir());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main_en"))) {
            out.write("the\nhello\nhelp\nworld\nhero\n".getBytes("UTF-8"));
        }
        kb = new RunningKeyboard("en_US");
        type("he");
        ViewGroup words = waitForSuggestions();
        assertEquals("hello", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(1).performClick();
        assertEquals("help ", kb.text());
        // The back panel lists every word in place of the keys; a tap there types it.
        type("he");
        waitForSuggestions();
        kb.tapStrip(R.id.arrow_right_btn);
        ListView list = kb.find(R.id.listview_candidate);
        assertTrue(list.isShown());
        assertFalse(kb.find(R.id.keyboard_view).isShown());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_three).performClick();
        assertEquals("help hero ", kb.text());
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        // Closed by its back arrow, the list gives the keys back at once.
        type("he");
        waitForSuggestions();
        kb.tapStrip(R.id.arrow_right_btn);
        kb.tapStrip(R.id.candidate_back_btn);
        type("l ");
        assertEquals("help hero hel ", kb.text());
    }

    @Test
    public void aRussianSubtypeTypesCyrillic() {
        kb = new RunningKeyboard("ru");
        type("мирх<");
        assertEquals("мир", kb.text());
    }

    @Test
    public void theLayoutChosenInTheLanguageSettingsShows() {
        LanguageUtils.saveAdditionalSubtypes(app, new InputMethodSubtype[]{
                AdditionalSubtypeUtils.createAdditionalSubtype("de", "qwertz")});
        kb = new RunningKeyboard("de");
        // QWERTZ has z where QWERTY has y.
        type("y");
        assertEquals("z", kb.text());
    }

    @Test
    public void koreanJamoAreComposedIntoSyllables() {
        kb = new RunningKeyboard("ko");
        type("ㅎㅏㄴㄱㅡㄹ");
        assertEquals("한글", kb.text());
        type("<<<");
        assertEquals("한", kb.text());
        type("<");
        assertEquals("", kb.text());
    }

    @Test
    public void stripButtonsSwitchPanels() {
        kb = new RunningKeyboard("en_US");
        int[] buttons = {R.id.imageButton_emoj, R.id.imageButton_face, R.id.imageButton_gif,
                R.id.imageButton_pic, R.id.imageButton_heart, R.id.imageButton_clipboard,
                R.id.imageButton_logo};
        Class<?>[] panels = {AdEmojiView.class, FaceEmojiView.class, GifNewShowView.class,
                NewEmojiView.class, ArtEmojiView.class, ClipboardView.class, SettingIndexView.class};
        for (int i = 0; i < buttons.length; i++) {
            assertSame(panels[i], kb.openPanel(buttons[i]).getClass());
            assertFalse(kb.find(R.id.keyboard_view).isShown());
        }
        kb.tapStrip(R.id.imageButton_logo);
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        kb.find(R.id.imageButton_close).performClick();
        assertFalse(kb.ime.isInputViewShown());
    }

    @Test
    public void giftDotShowsADayAfterTheLastClickAndHidesOnClick() {
        AppPreferences.setPanelGiftClickTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        kb = new RunningKeyboard("en_US");
        View dot = kb.find(R.id.foto_gift_red_circle);
        assertTrue(dot.isShown());
        kb.tapStrip(R.id.imageButton_ad_gif);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(dot.isShown());
    }

    @Test
    public void offlineThePictureButtonOnlySaysSo() {
        kb = new RunningKeyboard("en_US");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        kb.tapStrip(R.id.imageButton_pic);
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        assertEquals(app.getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChangesRebuildTheKeyboardAndWindowBroadcastsGoBothWays() throws Exception {
        kb = new RunningKeyboard("en_US");
        kb.tapStrip(R.id.imageButton_emoj);
        View before = kb.find(R.id.keyboard_view);
        KeyboardHelper.refreshKeyboard();
        View rebuilt = kb.find(R.id.keyboard_view);
        assertNotSame(before, rebuilt);
        // The rebuilt view's panel container shows the panel again.
        kb.tapStrip(R.id.imageButton_emoj);
        assertEquals(1, ((ViewGroup) kb.find(R.id.emoji_view_container)).getChildCount());
        // A DIY picture becomes the keyboard's background.
        File picture = new File(app.getFilesDir(), "diy.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("diy_background_path", picture.getPath()).commit();
        app.sendBroadcast(new Intent(ThemeConstants.ACTION_UPDATE_THEME));
        RunningKeyboard.idle();
        assertNotSame(rebuilt, kb.find(R.id.keyboard_view));
        BitmapDrawable background = (BitmapDrawable) kb.find(R.id.main_keyboard_frame).getBackground();
        assertEquals(30, background.getBitmap().getWidth());
        // A template theme without a first picture of its own shows the first template's.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("diy_background_path", "")
                .putString("pref_keyboard_layout_20110916", "1000001").commit();
        KeyboardHelper.refreshKeyboard();
        background = (BitmapDrawable) kb.find(R.id.main_keyboard_frame).getBackground();
        assertEquals(48, background.getBitmap().getWidth());
        app.sendBroadcast(new Intent(ThemeConstants.ACTION_CLOSE_KEYBOARD));
        RunningKeyboard.idle();
        assertFalse(kb.ime.isInputViewShown());
        assertEquals(AppConstants2.ACTION_KEYBOARD_HIDDEN,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void editorPanelActionsReachTheEditor() {
        kb = new RunningKeyboard("en_US");
        type("abc\t");
        assertSame(KeyboardEditorView.class, ContentViewManager.getInstance().getCurrentView().getClass());
        // An arrow moves the cursor, delete deletes before it.
        RunningKeyboard.touch(kb.find(R.id.tv_left), MotionEvent.ACTION_DOWN);
        RunningKeyboard.touch(kb.find(R.id.tv_left), MotionEvent.ACTION_UP);
        RunningKeyboard.idleFor(100);
        assertEquals(2, kb.editor.getSelectionStart());
        kb.find(R.id.delete).performClick();
        RunningKeyboard.idle();
        assertEquals("ac", kb.text());
        kb.find(R.id.select_all).performClick();
        kb.find(R.id.cut).performClick();
        assertEquals("", kb.text());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ac", clipboard.getText().toString());
        kb.find(R.id.paste).performClick();
        assertEquals("ac", kb.text());
    }
}
