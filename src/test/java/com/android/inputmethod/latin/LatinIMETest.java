/*
 * Drives the keyboard service end to end under Robolectric. Each test starts a RunningKeyboard for
 * a locale, feeds it touches, and asserts on the editor's text, the views shown, preferences,
 * alarms, broadcasts and shadowed system services. keyPoint, type and slide turn characters into
 * window coordinates and MotionEvents, so they read the shared kb field and may only run once a
 * test has set it. installWordList and tapOnSettingsScreen change files or preferences, so tests
 * call them before creating the RunningKeyboard that should see the change.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Vibrator;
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
import com.vellaria.simplekeyboard.SettingsActivity;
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
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.LanguageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The keyboard service started as the system starts it (RunningKeyboard). Keys are tapped on the
 * keyboard view.
 */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    /**
     * Key rows as keyPoint lays them out for each script; type picks one set from the characters
     * it gets, while slide always uses the Latin rows.
     */
    private static final String[] LATIN = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] HANGUL = {"ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔ", "ㅁㄴㅇㄹㅎㅗㅓㅏㅣ", "ㅋㅌㅊㅍㅠㅜㅡ"};
    private static final String[] CYRILLIC = {"йцукенгшщзх", "фывапролджэ", "ячсмитьбю"};

    /**
     * The Robolectric application, used here for system services, preferences and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The keyboard under test; tests replace it, and every helper except installWordList and
     * tapOnSettingsScreen reads it.
     */
    private RunningKeyboard kb;

    /**
     * Where a key is in the window, as MainKeyboardView lays out the keys; '<' is delete, '\t'
     * edit, '^' the language key, ' ' space, '\n' enter.
     */
    private float[] keyPoint(char c, String[] rows) {
        // Positions are worked out from this view, so they follow its current width and its place
        // in the window.
        View keyboard = kb.find(R.id.keyboard_view);
        // The widest row sets the number of key units: the top row's length or the bottom row's
        // letters plus 1.5, never below 10. Latin gives 10 units and Cyrillic max(11, 9 + 1.5) =
        // 11.
        float columns = Math.max(10, Math.max(rows[0].length(), rows[2].length() + 1.5f));
        float unit = keyboard.getWidth() / columns;
        int height = keyboard.getResources().getDimensionPixelSize(R.dimen.key_height);
        // A character found in no letter row stays on the fourth row, the one with space, edit,
        // the language key and enter.
        int row = 3;
        // Fourth-row x positions in units: space at (columns - 2.5) / 2, which is 3.75 for 10
        // units; edit at 0.75; the language key at 2.25; anything else, enter included, at columns
        // - 1.25, which is 8.75.
        float x = c == ' ' ? (columns - 2.5f) / 2 * unit : c == '\t' ? 0.75f * unit
                : c == '^' ? 2.25f * unit : (columns - 1.25f) * unit;
        for (int r = 0; r < 3; r++) {
            // Each row is centred. With 10 units the nine-letter middle row starts at 0.5 units
            // and the bottom row at (10 - 7 - 1.5) / 2 = 0.75 units.
            float start = (columns - rows[r].length() - (r == 2 ? 1.5f : 0)) * unit / 2;
            int i = rows[r].indexOf(c);
            // Delete has no letter of its own and sits past the bottom row's letters at length +
            // 0.75 units; for Latin that is 0.75 + 7.75 = 8.5 units.
            if (i >= 0 || (c == '<' && r == 2)) {
                row = r;
                // A letter's centre is half a unit past its left edge, so Latin 'h', index 5 of
                // the middle row, lands at 0.5 + 5.5 = 6 units.
                x = start + (i >= 0 ? i + 0.5f : rows[r].length() + 0.75f) * unit;
            }
        }
        int[] at = new int[2];
        keyboard.getLocationInWindow(at);
        // y is the centre of the chosen row below the top padding, each row one key_height tall.
        // Both values are shifted by the view's place in the window because the touches go to the
        // decor view.
        return new float[]{at[0] + x, at[1] + keyboard.getPaddingTop() + (row + 0.5f) * height};
    }

    /** Taps keys; see keyPoint. */
    private void type(String keys) {
        // Hangul compatibility jamo select the Korean rows, lowercase Cyrillic the Russian rows
        // and anything else QWERTY, so one call must not mix scripts.
        String[] rows = keys.matches(".*[ㄱ-ㅣ].*") ? HANGUL : keys.matches(".*[а-я].*") ? CYRILLIC : LATIN;
        // Through the window, as a finger: the input view may take the touch first.
        View window = kb.ime.getWindow().getWindow().getDecorView();
        for (char c : keys.toCharArray()) {
            // Down and up at the same point, with no move between them, make a tap.
            float[] point = keyPoint(c, rows);
            RunningKeyboard.touch(window, MotionEvent.ACTION_DOWN, point[0], point[1]);
            RunningKeyboard.touch(window, MotionEvent.ACTION_UP, point[0], point[1]);
        }
    }

    /** A finger down on the first letter, on a straight line through each next one, up on the last. */
    private void slide(String letters) {
        View window = kb.ime.getWindow().getWindow().getDecorView();
        // Only the Latin rows are used, so a slide can only spell QWERTY letters.
        float[] from = keyPoint(letters.charAt(0), LATIN);
        RunningKeyboard.touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (char c : letters.substring(1).toCharArray()) {
            float[] to = keyPoint(c, LATIN);
            // Ten moves per pair of letters walk the straight line in equal tenths; the tenth
            // lands exactly on the next letter.
            for (int step = 1; step <= 10; step++) {
                RunningKeyboard.touch(window, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 10,
                        from[1] + (to[1] - from[1]) * step / 10);
            }
            // The next segment starts where this one ended, keeping the path one continuous
            // stroke.
            from = to;
        }
        RunningKeyboard.touch(window, MotionEvent.ACTION_UP, from[0], from[1]);
    }

    /**
     * Writes the words one per line in UTF-8 as main_<language> in the dictionary folder, so "en"
     * gives main_en.
     */
    private static void installWordList(String language, String words) throws Exception {
        File dir = new File(DisplayUtils.getDictionaryDir());
        // mkdirs returns false when the folder already exists; its result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main_" + language))) {
            out.write(words.getBytes("UTF-8"));
        }
    }

    /** Taps these checkboxes on the app's settings screen, which saves them when it pauses. */
    private static void tapOnSettingsScreen(int... checkBoxes) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        for (int id : checkBoxes) {
            screen.get().findViewById(id).performClick();
        }
        // Only keyboards created after this call are expected to see the new values.
        screen.pause();
    }

    /**
     * A freshly started keyboard shows its input view with both the candidates area and the keys,
     * keeps its locale in subtype_local_set and schedules an alarm repeating hourly.
     */
    @Test
    public void startsForAnEditorWithItsInputView() {
        kb = new RunningKeyboard("en_US");
        assertTrue(kb.ime.isInputViewShown());
        assertTrue(kb.find(R.id.candidates_container_view).isShown());
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        // The package of the editor the keyboard started for is kept in AppConstants.
        assertEquals("com.example.notes", AppConstants.editorPackageName);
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
        // '<' removes the 'o' and '\n' adds a newline, so the text ends as "hi y\n".
        type("hi yo<\n");
        assertEquals("hi y\n", kb.text());
    }

    /**
     * Polls at most 500 times with 10 ms sleeps and an idle each time, about five seconds. It
     * returns the word container even if the strip never shows, leaving the caller's assertions to
     * fail.
     */
    private ViewGroup waitForSuggestions() throws InterruptedException {
        for (int i = 0; i < 500 && !kb.find(R.id.suggestion_strip_view).isShown(); i++) {
            Thread.sleep(10);
            RunningKeyboard.idle();
        }
        return kb.find(R.id.suggestion_words);
    }

    @Test
    public void wordFromTheInstalledDictionaryIsSuggestedAndCommitted() throws Exception {
        installWordList("en", "the\nhello\nhelp\nworld\nhero\n");
        kb = new RunningKeyboard("en_US");
        type("he");
        ViewGroup words = waitForSuggestions();
        // After "he" the first strip word is "hello"; tapping the second commits "help" with a
        // space.
        assertEquals("hello", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(1).performClick();
        assertEquals("help ", kb.text());
        // The back panel lists every word in place of the keys; a tap there types it.
        type("he");
        waitForSuggestions();
        // The right arrow replaces the keys with a list of words; tapping tv_three in its first
        // row commits "hero" with a space and brings the keys back.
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
        // The letters typed after the back arrow join the still-composing "he", giving "hel" and
        // then the space.
        type("l ");
        assertEquals("help hero hel ", kb.text());
    }

    private String firstSuggestion() throws InterruptedException {
        return ((TextView) waitForSuggestions().getChildAt(0)).getText().toString();
    }

    /**
     * Learned words: after "good morning" twice, "good " offers "morning" first, and a word typed
     * once ranks after a dictionary word with the same start.
     */
    @Test
    public void finishedWordsAreOfferedAsTheNextWordAndTheUsersOwnAfterTheList() throws Exception {
        installWordList("en", "zorro\n");
        kb = new RunningKeyboard("en_US");
        type("good morning good morning good ");
        assertEquals("morning", firstSuggestion());
        type("zorblat zor");
        ViewGroup words = waitForSuggestions();
        // "zorro" from the installed list comes before "zorblat", which only the user typed.
        assertEquals("zorro", ((TextView) words.getChildAt(0)).getText().toString());
        assertEquals("zorblat", ((TextView) words.getChildAt(1)).getText().toString());
        // A tap on an offered next word types it as a picked suggestion.
        type(" good ");
        words.getChildAt(0).performClick();
        // The composing "zor" stays as typed, then come a space, "good " and the tapped "morning"
        // with its own space.
        assertEquals("good morning good morning good zorblat zor good morning ", kb.text());

        // The tap turns prediction off, so the next keyboard shows no strip after "good ".
        tapOnSettingsScreen(R.id.keyprediction_cb);
        kb = new RunningKeyboard("en_US");
        type("good ");
        assertFalse(kb.find(R.id.suggestion_strip_view).isShown());
    }

    /**
     * One run of the decay drops "zorblat", typed once, while the pair "good morning", typed
     * twice, survives; a second run drops the pair as well.
     */
    @Test
    public void theHourlyDecayForgetsWordsWhoseCountsRunOut() throws Exception {
        installWordList("en", "zorro\n");
        kb = new RunningKeyboard("en_US");
        type("good morning good morning zorblat ");
        // As the alarm sends it.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The operation comes from the alarm the keyboard scheduled, so sending it runs exactly
        // what the alarm would.
        PendingIntent decay = shadowOf(alarms).getNextScheduledAlarm().operation;
        decay.send();
        RunningKeyboard.idle();
        type("zor");
        ViewGroup words = waitForSuggestions();
        assertEquals("zorro", ((TextView) words.getChildAt(0)).getText().toString());
        // The second word view stays in the strip but is hidden once "zorblat" is forgotten.
        assertFalse(words.getChildAt(1).isShown());
        type(" good ");
        assertEquals("morning", firstSuggestion());
        decay.send();
        // A new editor, where "good" follows no word.
        kb = new RunningKeyboard("en_US");
        type("good ");
        // After the second run nothing is left to offer after "good ", so the strip stays hidden.
        assertFalse(kb.find(R.id.suggestion_strip_view).isShown());
    }

    /** Records the key clicks, which ShadowAudioManager does not keep. */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        /**
         * Static, so the test can read it regardless of which shadow instance recorded; it
         * outlives each test and must be cleared before use.
         */
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            // Only the effect id is kept; the volume is dropped.
            effects.add(effect);
        }
    }

    @Test
    @Config(shadows = KeyClicks.class)
    public void keysClickAndVibrateAsTheSettingsScreenSets() {
        // The list is static and may still hold clicks from an earlier test.
        KeyClicks.effects.clear();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Sound is off and vibration on at first.
        kb = new RunningKeyboard("en_US");
        type("a");
        assertTrue(KeyClicks.effects.isEmpty());
        assertTrue(shadowOf(vibrator).isVibrating());

        // Each tap flips its checkbox, turning sound on and vibration off for the next keyboard.
        tapOnSettingsScreen(R.id.keysound_cb, R.id.keyvibrate_cb);
        kb = new RunningKeyboard("en_US");
        type("a \n<");
        // One click per key, in order, each with the effect for its kind: letter, space, enter and
        // delete.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR,
                AudioManager.FX_KEYPRESS_RETURN, AudioManager.FX_KEYPRESS_DELETE), KeyClicks.effects);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aSlideTypesTheWordThatMeetsTheMostKeysWithGestureInputOn() throws Exception {
        installWordList("en", "ho\nhelp\nhello\n");
        kb = new RunningKeyboard("en_US");
        // The stroke meets h, e, l and o in order and commits "hello" with a trailing space.
        slide("helo");
        assertEquals("hello ", kb.text());
        // "help" begins and ends there, but its letters are not met in order.
        slide("hp");
        // The text stays "hello ", so nothing was committed for that stroke.
        assertEquals("hello ", kb.text());

        // This tap turns gesture input off, so the same stroke types only the "h" under its first
        // touch.
        tapOnSettingsScreen(R.id.gesture_fs);
        kb = new RunningKeyboard("en_US");
        slide("helo");
        assertEquals("h", kb.text());
    }

    @Test
    public void theLanguageKeySwitchesBetweenTheAddedLanguages() throws Exception {
        // With one language its place is the space key's.
        kb = new RunningKeyboard("en_US");
        type("^");
        assertEquals(" ", kb.text());

        // Italiano with AZERTY added on the language screen.
        LanguageUtils.saveAdditionalSubtypes(app, new InputMethodSubtype[]{
                AdditionalSubtypeUtils.createAdditionalSubtype("it", "azerty")});
        // The set names both locales and each gets a long under its own key, all written before
        // the keyboard that should offer two languages starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("subtype_local_set", new HashSet<>(Arrays.asList("en_US", "it")))
                .putLong("en_US", 1000L).putLong("it", 2000L).commit();
        installWordList("it", "tutto\n");
        kb = new RunningKeyboard("en_US");
        // AZERTY has a where QWERTY has q.
        type("^q tu");
        // The language key switched to Italian AZERTY, so the q position typed 'a' and "tu" is
        // matched against the Italian list.
        assertEquals("tutto", firstSuggestion());
        type(" ^q");
        // A second press returns to English, where the same position types 'q', and the stored
        // current locale is en_US again.
        assertEquals("a tu q", kb.text());
        assertEquals("en_US", LanguageUtils.getCurrentSubtypeLocale(app));
    }

    @Test
    public void aRussianSubtypeTypesCyrillic() {
        kb = new RunningKeyboard("ru");
        // The 'х' at the end of the top row is typed and then deleted, leaving "мир".
        type("мирх<");
        assertEquals("мир", kb.text());
    }

    @Test
    public void theLayoutChosenInTheLanguageSettingsShows() {
        LanguageUtils.saveAdditionalSubtypes(app, new InputMethodSubtype[]{
                AdditionalSubtypeUtils.createAdditionalSubtype("de", "qwertz")});
        // The German subtype saved with the qwertz layout is the one this keyboard starts with.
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
        // Three deletes take ㄹ, ㅡ and ㄱ off the composing 글 one at a time; the fourth removes the
        // committed 한 as a whole character.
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
        // The arrays pair by index: the button at each position must open the panel class at the
        // same position.
        Class<?>[] panels = {AdEmojiView.class, FaceEmojiView.class, GifNewShowView.class,
                NewEmojiView.class, ArtEmojiView.class, ClipboardView.class, SettingIndexView.class};
        for (int i = 0; i < buttons.length; i++) {
            assertSame(panels[i], kb.openPanel(buttons[i]).getClass());
            assertFalse(kb.find(R.id.keyboard_view).isShown());
        }
        // The loop ended with the logo button's panel open; a second tap on that button brings the
        // keys back.
        kb.tapStrip(R.id.imageButton_logo);
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        // Close hides the whole input view, not just a panel.
        kb.find(R.id.imageButton_close).performClick();
        assertFalse(kb.ime.isInputViewShown());
    }

    @Test
    public void giftDotShowsADayAfterTheLastClickAndHidesOnClick() {
        // 25 hours is past a day: 25 × 3,600,000 ms = 90,000,000 ms before now.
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
        // The network goes away after the keyboard started, so the check happens at the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        kb.tapStrip(R.id.imageButton_pic);
        assertTrue(kb.find(R.id.keyboard_view).isShown());
        // The keys stay in place and a toast is the only response.
        assertEquals(app.getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChangesRebuildTheKeyboardAndWindowBroadcastsGoBothWays() throws Exception {
        kb = new RunningKeyboard("en_US");
        kb.tapStrip(R.id.imageButton_emoj);
        View before = kb.find(R.id.keyboard_view);
        // refreshKeyboard builds a new keyboard view, so views found earlier belong to the old one
        // and must be looked up again.
        KeyboardHelper.refreshKeyboard();
        View rebuilt = kb.find(R.id.keyboard_view);
        assertNotSame(before, rebuilt);
        // The rebuilt view's panel container shows the panel again.
        kb.tapStrip(R.id.imageButton_emoj);
        // The rebuilt container holds exactly one panel.
        assertEquals(1, ((ViewGroup) kb.find(R.id.emoji_view_container)).getChildCount());
        // A DIY picture becomes the keyboard's background.
        File picture = new File(app.getFilesDir(), "diy.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30 × 20 picture whose width identifies it as the background below.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("diy_background_path", picture.getPath()).commit();
        // The update broadcast rebuilds the view again and takes the picture from
        // diy_background_path.
        app.sendBroadcast(new Intent(ThemeConstants.ACTION_UPDATE_THEME));
        RunningKeyboard.idle();
        assertNotSame(rebuilt, kb.find(R.id.keyboard_view));
        BitmapDrawable background = (BitmapDrawable) kb.find(R.id.main_keyboard_frame).getBackground();
        assertEquals(30, background.getBitmap().getWidth());
        // A template theme without a first picture of its own shows the first template's.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("diy_background_path", "")
                .putString("pref_keyboard_layout_20110916", "1000001").commit();
        // With the path cleared and theme 1000001 chosen, the background is a picture 48 wide
        // instead of the DIY one.
        KeyboardHelper.refreshKeyboard();
        background = (BitmapDrawable) kb.find(R.id.main_keyboard_frame).getBackground();
        assertEquals(48, background.getBitmap().getWidth());
        // The close broadcast hides the input view, and the keyboard answers with a hidden
        // broadcast, the latest one sent.
        app.sendBroadcast(new Intent(ThemeConstants.ACTION_CLOSE_KEYBOARD));
        RunningKeyboard.idle();
        assertFalse(kb.ime.isInputViewShown());
        assertEquals(AppConstants.ACTION_KEYBOARD_HIDDEN,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void editorPanelActionsReachTheEditor() {
        kb = new RunningKeyboard("en_US");
        // '\t' is the edit key, so the editor panel opens after "abc".
        type("abc\t");
        assertSame(KeyboardEditorView.class, ContentViewManager.getInstance().getCurrentView().getClass());
        // An arrow moves the cursor, delete deletes before it.
        RunningKeyboard.touch(kb.find(R.id.tv_left), MotionEvent.ACTION_DOWN);
        RunningKeyboard.touch(kb.find(R.id.tv_left), MotionEvent.ACTION_UP);
        RunningKeyboard.idleFor(100);
        // The cursor moves from 3 to 2, so delete removes the 'b' before it.
        assertEquals(2, kb.editor.getSelectionStart());
        kb.find(R.id.delete).performClick();
        RunningKeyboard.idle();
        assertEquals("ac", kb.text());
        // Select all and cut empty the editor and put "ac" on the system clipboard, which paste
        // writes back.
        kb.find(R.id.select_all).performClick();
        kb.find(R.id.cut).performClick();
        assertEquals("", kb.text());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ac", clipboard.getText().toString());
        kb.find(R.id.paste).performClick();
        assertEquals("ac", kb.text());
        // Select all while a part is selected takes the whole text.
        kb.editor.setSelection(1, 2);
        kb.find(R.id.select_all).performClick();
        assertEquals(0, kb.editor.getSelectionStart());
        assertEquals(2, kb.editor.getSelectionEnd());
    }
}
