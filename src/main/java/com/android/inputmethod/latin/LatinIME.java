package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.accessibility.AccessibilityHelper;
import com.android.inputmethod.event.KeyPress;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.korean.KoreanCombiner;
import com.android.inputmethod.latin.personalization.DictionaryDecayBroadcastReciever;
import com.android.inputmethod.latin.personalization.PersonalizationHelper;
import com.android.inputmethod.latin.suggestions.DictionaryState;
import com.android.inputmethod.latin.suggestions.SuggestionDispatcher;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.d.DictManager;
import com.vellaria.simplekeyboard.model.SkinItem;
import com.vellaria.simplekeyboard.theme.ThemeConstants;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.apk.ThemePackageMonitor;
import com.vellaria.simplekeyboard.ui.CandidatesContainer;
import com.vellaria.simplekeyboard.ui.CandidatesListener;
import com.vellaria.simplekeyboard.ui.VisibilityListener;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.DisplayUtils;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;
import com.vellaria.simplekeyboard.utils.LanguageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard service. Letters are composed into the word being typed, which the suggestion
 * thread looks up in the word list of the current language and the user's learned words; Korean
 * jamo are composed into syllables by KoreanCombiner. Finished words are learned
 * (PersonalizationHelper). The candidate strip's buttons switch the panels under it.
 */
public class LatinIME extends InputMethodService implements CandidatesListener, TextListener {
    /** Request kinds that SuggestionDispatcher passes to handleSuggestions. */
    private static final int KIND_FINISH = 3;
    private static final long KEY_VIBRATION_MS = 20;

    private static LatinIME runningInstance;

    private InputView inputView;
    private CandidatesContainer candidatesContainer;
    private SuggestionStripView suggestionStrip;
    private MainKeyboardView keyboardView;

    private final WordComposer wordComposer = new WordComposer();
    private final KoreanCombiner koreanCombiner = new KoreanCombiner(this);
    private final DictionaryState dictionaryState = new DictionaryState();
    private SuggestionDispatcher dispatcher = SuggestionDispatcher.NO_OP;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Counts the editors the keyboard was shown for; results for an earlier one are dropped. */
    private volatile int sessionId;
    private boolean korean;
    private int selectionStart;
    private int selectionEnd;
    private SettingsValues settings;
    /** The current language's code, under which the learned words are kept. */
    private String languageCode;
    /** The word finished before in this editor, null before the first. */
    private String previousWord;
    /** The words that followed the word just finished, which the strip offers. */
    private SuggestedWords nextWords = SuggestedWords.EMPTY;

    public final SuggestionCallbacks suggestionCallbacks = new SuggestionCallbacks() {
        @Override
        public void update(final SuggestedWords words, final boolean finished) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Words for a word that has been picked or ended meanwhile are not shown; an
                    // ended word shows the words that followed it before.
                    if (finished) {
                        showSuggestions(nextWords);
                    } else if (wordComposer.isComposingWord()) {
                        showSuggestions(words);
                    }
                }
            });
        }

        @Override
        public void finish(SuggestedWords words) {
            // The dispatcher stops after a finished word; this lets it take the next one.
            dispatcher.enable();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ThemeConstants.ACTION_CLOSE_KEYBOARD.equals(intent.getAction())) {
                requestHideSelf(0);
            } else {
                reloadKeyboard();
            }
        }
    };

    /** The keyboard service while it runs, else null. */
    public static LatinIME getRunningInstance() {
        return runningInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runningInstance = this;
        AccessibilityHelper.init(this);
        // A theme package in use before the restart is loaded again, or dropped as its removal
        // drops it when it is no longer installed.
        String themePackage = AppPreferences.getCurrentThemePackageName();
        if (!TextUtils.isEmpty(themePackage) && ApkResourceManager.getInstance().getResourceUtil() == null) {
            Context themeContext = ThemeFileHelper.createPackageContext(themePackage);
            if (themeContext != null) {
                ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
            } else {
                ThemePackageMonitor.getInstance().onPackageChanged(Intent.ACTION_PACKAGE_REMOVED, themePackage);
            }
        }
        KeyboardThemeHelper.restoreTheme(PreferenceManager.getDefaultSharedPreferences(this));
        dispatcher = new SuggestionDispatcher(this, dictionaryState);
        IntentFilter filter = new IntentFilter(ThemeConstants.ACTION_UPDATE_THEME);
        filter.addAction(ThemeConstants.ACTION_CLOSE_KEYBOARD);
        registerReceiver(receiver, filter);
        DictionaryDecayBroadcastReciever.scheduleDecayAlarm(this);
        // Dictionaries that waited for a network are fetched now.
        DictManager.downloadMissingDicts(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        dispatcher.quitLooper();
        runningInstance = null;
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        inputView = (InputView) getLayoutInflater().inflate(R.layout.input_view, null);
        inputView.setLatinIme(this);
        candidatesContainer = (CandidatesContainer) inputView.findViewById(R.id.candidates_container_view);
        inputView.setSettingIndexListener(candidatesContainer);
        candidatesContainer.setListener(this);
        suggestionStrip = (SuggestionStripView) inputView.findViewById(R.id.suggestion_strip_view);
        suggestionStrip.setLatinIme(this);
        keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
        keyboardView.setLatinIme(this);
        LanguageUtils.initLanguageSetting(this, null, inputView);
        return inputView;
    }

    /**
     * Builds the input view again, so that a new theme, font or background shows.
     */
    public void reloadKeyboard() {
        if (inputView == null) return;
        setInputView(onCreateInputView());
        if (isInputViewShown()) onStartInputView(getCurrentInputEditorInfo(), true);
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // The editor's app, for the panels that share files to it.
        AppConstants.editorPackageName = attribute.packageName;
        selectionStart = attribute.initialSelStart;
        selectionEnd = attribute.initialSelEnd;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        sessionId++;
        settings = new SettingsValues(PreferenceManager.getDefaultSharedPreferences(this), getResources());
        previousWord = null;
        wordComposer.reset();
        koreanCombiner.reset();
        loadLanguage();
        inputView.showPanel(1);
        showSuggestions(SuggestedWords.EMPTY);
        // The dispatcher sends requests only after enable().
        dispatcher.enable();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        finishComposing();
        dispatcher.cancelPending();
        dispatcher.disable();
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        sendBroadcast(new Intent(AppConstants.ACTION_KEYBOARD_HIDDEN));
    }

    @Override
    protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        super.onCurrentInputMethodSubtypeChanged(subtype);
        LanguageUtils.setCurrentSubtypeLocale(PreferenceManager.getDefaultSharedPreferences(this),
                subtype.getLocale());
        if (keyboardView != null) loadLanguage();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        // The cursor left the word being composed: it stays as typed.
        if ((wordComposer.isComposingWord() || koreanCombiner.getText().length() > 0)
                && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            finishComposing();
        }
    }

    /** The layout and the word list of the language chosen in the language settings. */
    private void loadLanguage() {
        String locale = LanguageUtils.getCurrentSubtypeLocale(this);
        korean = locale.startsWith("ko");
        // The layout chosen for the locale in the language settings, else that of its subtype.
        String layoutSet = korean ? "korean" : locale.startsWith("ru") ? "jcuken" : "qwerty";
        for (InputMethodSubtype subtype : LanguageUtils.getAdditionalSubtypes(this)) {
            if (subtype.getLocale().equals(locale)) {
                layoutSet = AdditionalSubtypeUtils.getKeyboardLayoutSet(subtype);
            }
        }
        languageCode = locale.split("_")[0];
        keyboardView.setLayout(layoutSet, LanguageUtils.shouldShowLanguageSwitchKey(this, null)
                ? languageCode.toUpperCase(Locale.ROOT) : null);
        String language = ThemeFileHelper.normalizeLanguage(locale);
        dictionaryState.dictionary.setFile(language == null ? null
                : new File(DisplayUtils.getDictionaryDir(), "main_" + language));
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    /**
     * A tap on a key of MainKeyboardView; the edit key opens the editor panel, the language key
     * makes the next added language current.
     */
    public void onKey(int code) {
        keyFeedback(code);
        if (code == MainKeyboardView.CODE_EDIT) {
            inputView.showPanel(8);
            return;
        }
        if (code == MainKeyboardView.CODE_LANGUAGE) {
            switchLanguage();
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        boolean deleteInCombiner = code == MainKeyboardView.CODE_DELETE
                && koreanCombiner.getText().length() > 0;
        if (korean && code != MainKeyboardView.CODE_ENTER
                && (code != MainKeyboardView.CODE_DELETE || deleteInCombiner)) {
            koreanCombiner.handleKeyEvent(new KeyPress(code, code));
            ic.setComposingText(koreanCombiner.getText(), 1);
        } else if (code == MainKeyboardView.CODE_DELETE) {
            delete(ic);
        } else if (code == MainKeyboardView.CODE_ENTER) {
            String word = wordComposer.getTypedWord();
            finishComposing();
            learnWord(word, false);
            sendEnter(ic);
        } else if (code == MainKeyboardView.CODE_SPACE) {
            String word = wordComposer.getTypedWord();
            finishComposing();
            ic.commitText(" ", 1);
            learnWord(word, true);
        } else {
            wordComposer.add(code);
            ic.setComposingText(wordComposer.getTypedWord(), 1);
            dispatcher.postUpdate(wordComposer, sessionId);
        }
        ic.endBatchEdit();
    }

    /**
     * A slide over the letter keys from the key it began on: with gesture input on, the word it
     * fits is typed as a picked suggestion (nothing when none fits); else that key types.
     */
    public void onGesture(String keys, int firstKey) {
        if (!settings.gestureInputEnabled) {
            onKey(firstKey);
            return;
        }
        String word = dictionaryState.dictionary.getGestureWord(keys);
        if (word != null) pickSuggestion(word);
    }

    /** The key click and the short vibration, as the settings ask. */
    private void keyFeedback(int code) {
        if (settings.soundOn) {
            int effect = code == MainKeyboardView.CODE_DELETE ? AudioManager.FX_KEYPRESS_DELETE
                    : code == MainKeyboardView.CODE_ENTER ? AudioManager.FX_KEYPRESS_RETURN
                    : code == MainKeyboardView.CODE_SPACE ? AudioManager.FX_KEYPRESS_SPACEBAR
                    : AudioManager.FX_KEYPRESS_STANDARD;
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(effect, -1f);
        }
        if (settings.vibrateOn) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(KEY_VIBRATION_MS);
        }
    }

    /** The next added language, in the order they were added, with its layout and word list. */
    private void switchLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        List<SkinItem> locales = LanguageUtils.getSortedTimedLocales(this,
                prefs.getStringSet(LanguageUtils.SUBTYPE_LOCALE_SET_KEY, new HashSet<String>()));
        String currentLocale = LanguageUtils.getCurrentSubtypeLocale(prefs);
        int current = -1;
        for (int i = 0; i < locales.size(); i++) {
            if (locales.get(i).getName().equals(currentLocale)) current = i;
        }
        LanguageUtils.setCurrentSubtypeLocale(prefs, locales.get((current + 1) % locales.size()).getName());
        loadLanguage();
    }

    /**
     * A finished word is counted after the word finished before it in this editor, and as the
     * user's own word when the word list lacks it. After a space or a pick (offerNextWords), the
     * strip offers the words that followed it before, with next-word prediction on.
     */
    private void learnWord(String word, boolean offerNextWords) {
        if (word.isEmpty()) return;
        if (previousWord != null) PersonalizationHelper.addToUserHistory(this, languageCode, previousWord, word);
        if (!dictionaryState.dictionary.contains(word)) PersonalizationHelper.addToPersonalization(this, languageCode, word);
        previousWord = word;
        if (!offerNextWords) return;
        nextWords = settings.nextWordPrediction
                ? new SuggestedWords(PersonalizationHelper.getNextWords(this, languageCode, word))
                : SuggestedWords.EMPTY;
        showSuggestions(nextWords);
    }

    /** KoreanCombiner's finished syllables; "" with flag 0 clears the composing text. */
    @Override
    public void onText(CharSequence text, int flag) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.commitText(text.toString(), 1);
    }

    private void delete(InputConnection ic) {
        if (wordComposer.isComposingWord()) {
            wordComposer.deleteLast();
            if (wordComposer.isComposingWord()) {
                ic.setComposingText(wordComposer.getTypedWord(), 1);
                dispatcher.postUpdate(wordComposer, sessionId);
            } else {
                ic.commitText("", 1);
                showSuggestions(SuggestedWords.EMPTY);
            }
            return;
        }
        CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            ic.commitText("", 1);
            return;
        }
        // A character outside the BMP is two chars long.
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        boolean pair = before != null && before.length() == 2
                && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
        ic.deleteSurroundingText(pair ? 2 : 1, 0);
    }

    /** The editor's action (go, search, send...) where it has one, else a new line. */
    private void sendEnter(InputConnection ic) {
        EditorInfo info = getCurrentInputEditorInfo();
        int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED
                && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
    }

    /** The word being typed stays as it is and the suggestions end with it. */
    private void finishComposing() {
        nextWords = SuggestedWords.EMPTY;
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.finishComposingText();
        if (wordComposer.isComposingWord()) dispatcher.postFinish(wordComposer, sessionId);
        wordComposer.reset();
        koreanCombiner.reset();
    }

    /** Text from the panels, typed after the word being composed. */
    public void commitText(String text) {
        finishComposing();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.commitText(text, 1);
    }

    /** Replaces the word being typed with a suggestion and a space. */
    public void pickSuggestion(String word) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        dispatcher.cancelPending();
        ic.commitText(word + " ", 1);
        wordComposer.reset();
        learnWord(word, true);
    }

    /** Shows the words in the strip, or the tool buttons when there are none. */
    public void showSuggestions(SuggestedWords words) {
        if (suggestionStrip == null) return;
        suggestionStrip.setSuggestions(words);
        candidatesContainer.hideBackPanel();
    }

    /**
     * Called on the suggestion thread: the words of the word list, then the user's own words, that
     * begin with the word being typed, or none when the word has ended.
     */
    public void handleSuggestions(int kind, int sessionId, SuggestionCallbacks.SuggestionListener listener) {
        if (sessionId != this.sessionId) return;
        listener.onSuggestions(kind == KIND_FINISH ? SuggestedWords.EMPTY
                : dictionaryState.dictionary.getSuggestions(PersonalizationHelper.getPersonalizedWords(this, languageCode)));
    }

    @Override
    public void onClose() {
        requestHideSelf(0);
    }

    @Override
    public void onShowBackPanel() {
        suggestionStrip.showMoreSuggestions(inputView);
    }

    @Override
    public void onHideBackPanel() {
        // The list is closed: the next tap on the keys types again.
        suggestionStrip.closeSuggestionList(-1);
        inputView.showKeyboard();
    }

    @Override
    public void onMenuClick(boolean menuOpen, VisibilityListener strip) {
        inputView.showPanel(menuOpen ? 1 : 7);
    }

    @Override
    public void onEmojiClick() {
        inputView.showPanel(2);
    }

    @Override
    public void onFaceClick() {
        inputView.showPanel(3);
    }

    @Override
    public void onGifClick() {
        inputView.showPanel(4);
    }

    @Override
    public void onClipboardClick() {
        inputView.showPanel(9);
    }

    @Override
    public void onPicClick() {
        inputView.showPanel(5);
    }

    @Override
    public void onHeartClick() {
        inputView.showPanel(6);
    }
}
