/*
 * Runs KoreanCombiner on its own: keys go in as KeyPress events carrying the jamo, getText gives
 * the text the combiner currently holds, and every text passed to its TextListener is recorded as
 * flag:text. Each test checks both.
 */
package com.android.inputmethod.latin.korean;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.event.KeyPress;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.TextListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoreanCombinerTest {
    /**
     * A fresh list and combiner for each test, since JUnit makes a new instance per test.
     */
    private final List<String> committed = new ArrayList<>();
    private final KoreanCombiner combiner = new KoreanCombiner(new TextListener() {
        @Override
        public void onText(CharSequence text, int flag) {
            committed.add(flag + ":" + text);
        }
    });

    private String type(String keys) {
        for (char c : keys.toCharArray()) combiner.handleKeyEvent(new KeyPress(c, c));
        return combiner.getText().toString();
    }

    private String backspace() {
        combiner.handleKeyEvent(new KeyPress(MainKeyboardView.CODE_DELETE, 0));
        return combiner.getText().toString();
    }

    @Test
    public void syllableEndsWhereTheNextJamoCannotJoinIt() {
        assertEquals("글", type("ㅎㅏㄴㄱㅡㄹ"));
        // ㄱ followed by ㅡ cannot stay in 한, so 한 is committed with flag 1 and 글 is built from the
        // rest.
        assertEquals("[1:한]", committed.toString());
    }

    @Test
    public void finalConsonantMovesToAFollowingVowel() {
        // ㄹㄱ could end 달 together, but the vowel ㅣ pulls ㄱ into a new syllable 기, and 달 is
        // committed.
        assertEquals("기", type("ㄷㅏㄹㄱㅣ"));
        // A new consonant starting a syllable commits 기.
        assertEquals("나", type("ㄴㅏ"));
        assertEquals("[1:달, 1:기]", committed.toString());
    }

    @Test
    public void backspaceTakesOffOneJamoAtATime() {
        assertEquals("와", type("ㅇㅗㅏ"));
        assertEquals("오", backspace());
        assertEquals("ㅇ", backspace());
        assertEquals("", backspace());
        // When the last jamo goes, the listener gets empty text with flag 0.
        assertEquals("[0:]", committed.toString());
    }

    @Test
    public void spaceFlushesTheSyllable() {
        // The space commits 가 yet stays in getText; the next jamo is composed after it with no
        // further commit.
        assertEquals(" ", type("ㄱㅏ "));
        assertEquals(" ㄴ", type("ㄴ"));
        assertEquals("[1:가]", committed.toString());
    }
}
