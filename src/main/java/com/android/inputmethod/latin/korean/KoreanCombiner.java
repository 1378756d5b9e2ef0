/*
 * Builds composed text from key presses by feeding characters at or above 128 to a composer, and
 * keeps a pending buffer whose last character stands for the unit still being composed. Committed
 * output, together with any earlier pending text, is handed to the listener and the buffer is
 * cleared. A non-letter key first flushes the buffer and then becomes the new pending text.
 * Backspace goes to the composer first and only edits the buffer once the composer has nothing
 * left to compose.
 */
package com.android.inputmethod.latin.korean;

import android.text.SpannableStringBuilder;

import com.android.inputmethod.event.KeyPress;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.TextListener;
import com.vellaria.simplekeyboard.utils.DebugLog;

public class KoreanCombiner {
    private static String TAG = "KoreanCombiner";
    private StringBuilder combinedText = new StringBuilder("");
    private final KoreanComposer composer = new KoreanComposer();
    private TextListener listener;

    public KoreanCombiner(TextListener listener){
        this.listener = listener;
    }

    public KoreanCombiner(){
    }

    /**
     * A null key is ignored.
     */
    public void handleKeyEvent(KeyPress key) {
        if (key != null){
            // Every key but delete is handled by its value, not its code.
            if (MainKeyboardView.CODE_DELETE == key.code) {
                handleBackspace();
            } else {
                handleCharacter(key.value);
            }
        }
    }

    public CharSequence getText() {
        return new SpannableStringBuilder(combinedText);
    }

    /**
     * ASCII letters fall through both branches and are dropped. For example, 'a' (97) is not
     * non-ASCII, yet Character.isLetter is true for it, so nothing changes.
     */
    private void handleCharacter(int code) {
        if (isNonAscii(code)) {
            DebugLog.log(TAG, "isAlphabet");
            int ret = composer.input((char) code, 0);
            // A negative result means the composer did not accept the character, so the buffer is
            // left as it was.
            if (ret < 0) {
                return;
            }
            DebugLog.log(TAG, "handleKorean---ret : " + ret);
            DebugLog.log(TAG, "handleKorean---mCombinedText : " + combinedText.toString());

            boolean hasCompletedWord = (ret & KoreanComposer.COMMITTED) != 0;
            if (hasCompletedWord) {
                if (combinedText.length() > 0) {
                    // The last buffered character is the previous composing unit, so it is
                    // overwritten by the committed text instead of being kept beside it.
                    combinedText.replace(combinedText.length() - 1, combinedText.length(), composer.getCommitted());
                } else {
                    combinedText.append(composer.getCommitted());
                }
                if (combinedText.length() > 0) {
                    listener.onText(combinedText, 1);
                    combinedText.setLength(0);
                }
                DebugLog.log(TAG, "handleKorean---complete: " + combinedText.toString());
            }

            boolean hasComposingWord = (ret & KoreanComposer.COMPOSING) != 0;
            if (hasComposingWord) {
                // Bit 8 means the composing syllable starts a new character instead of replacing the last one
                if (combinedText.length() > 0 && !hasCompletedWord && (ret & KoreanComposer.NEW_CHARACTER) == 0) {
                    combinedText.replace(combinedText.length() - 1, combinedText.length(), composer.getComposing());
                } else {
                    combinedText.append(composer.getComposing());
                }
                DebugLog.log(TAG, "handleKorean---composition: " + combinedText.toString());
            }
        } else if (!isLetter(code)) {
            if (combinedText.length() > 0) {
                listener.onText(combinedText, 1);
                combinedText.setLength(0);
            }
            composer.reset();
            combinedText.append(String.valueOf((char) code));
        }
    }

    /**
     * A result of -1 means the composer had nothing to undo, so the buffer is left untouched.
     */
    private void handleBackspace() {
        DebugLog.log(TAG, "handleBackspace");
        int ret = this.composer.backspace();
        if (ret == -1) {
            return;
        }
        boolean hasComposingWord = (ret & KoreanComposer.COMPOSING) != 0;
        if (hasComposingWord && this.composer.getComposing().length() > 0) {
            if (this.combinedText.length() > 0) {
                this.combinedText.replace(this.combinedText.length() - 1, this.combinedText.length(), this.composer.getComposing());
            }
        } else {
            int size = this.combinedText.length();
            DebugLog.log(TAG, "mCombinedText.length() : " + size);
            // With one character left, the buffer is emptied and the listener receives an empty
            // string with 0, not 1.
            if (size > 1) {
                this.combinedText.delete(size - 1, size);
            } else if (size > 0) {
                reset();
                this.combinedText.setLength(0);
                listener.onText("",0);
            }
        }
    }

    public void reset() {
        this.combinedText.setLength(0);
        this.composer.reset();
    }


    private boolean isLetter(int code) {
        return Character.isLetter(code);
    }

    /**
     * Letters A–Z and a–z give false at once; any other code is non-ASCII only when it is 128 or
     * above. For example, 0x1100 gives true and '1' (49) gives false.
     */
    private boolean isNonAscii(int keyCode) {
        return (65 > keyCode || keyCode > 90) && (97 > keyCode || keyCode > 122) ? keyCode >= 128 : false;
    }
}
