package com.android.inputmethod.latin.korean;

/**
 * Composes Hangul jamo (compatibility jamo, U+3131 to U+3163, as the keys type them) into
 * syllables. It holds the jamo of the syllable being composed; a jamo that doesn't fit into it
 * completes it and starts the next one, taking along its final consonant when a vowel follows.
 */
class KoreanComposer {
    /** input and backspace: a syllable is being composed. */
    static final int COMPOSING = 1;
    /** input: text was completed; getCommitted gives it. */
    static final int COMMITTED = 2;
    /** input: the composing syllable is a new character, not a change of the last one. */
    static final int NEW_CHARACTER = 8;

    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String MEDIALS = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    /** Index 0 stands for no final consonant. */
    private static final String FINALS = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Triples: two jamo and the one they make together. */
    private static final String DOUBLE_MEDIALS = "ㅗㅏㅘㅗㅐㅙㅗㅣㅚㅜㅓㅝㅜㅔㅞㅜㅣㅟㅡㅣㅢ";
    private static final String DOUBLE_FINALS = "ㄱㅅㄳㄴㅈㄵㄴㅎㄶㄹㄱㄺㄹㅁㄻㄹㅂㄼㄹㅅㄽㄹㅌㄾㄹㅍㄿㄹㅎㅀㅂㅅㅄ";

    private final StringBuilder keys = new StringBuilder();
    private String committed = "";

    /**
     * @return -1 for a character that is no jamo, else the flags above.
     */
    int input(char c, int unused) {
        if (!isConsonant(c) && !isVowel(c)) {
            return -1;
        }
        if (compose(keys.toString() + c) != null) {
            keys.append(c);
            return keys.length() == 1 ? COMPOSING | NEW_CHARACTER : COMPOSING;
        }
        int last = keys.length() - 1;
        if (isVowel(c) && last > 0 && isConsonant(keys.charAt(0)) && isConsonant(keys.charAt(last))) {
            // The final consonant begins the next syllable: 간 + ㅏ gives 가 and 나.
            char consonant = keys.charAt(last);
            committed = compose(keys.substring(0, last));
            keys.setLength(0);
            keys.append(consonant);
        } else {
            committed = compose(keys.toString());
            keys.setLength(0);
        }
        keys.append(c);
        return COMMITTED | COMPOSING;
    }

    String getCommitted() {
        return committed;
    }

    /** The syllable being composed, or "" when there is none. */
    String getComposing() {
        return compose(keys.toString());
    }

    /**
     * Backspace: takes the last jamo off the syllable being composed.
     * @return COMPOSING while some of it is left, else 0.
     */
    int backspace() {
        if (keys.length() > 0) {
            keys.setLength(keys.length() - 1);
        }
        return keys.length() > 0 ? COMPOSING : 0;
    }

    void reset() {
        keys.setLength(0);
        committed = "";
    }

    private static boolean isConsonant(char c) {
        return INITIALS.indexOf(c) >= 0;
    }

    private static boolean isVowel(char c) {
        return MEDIALS.indexOf(c) >= 0;
    }

    /** The jamo that a and b make together in the given triples, or 0. */
    private static char combine(String triples, char a, char b) {
        for (int i = 0; i < triples.length(); i += 3) {
            if (triples.charAt(i) == a && triples.charAt(i + 1) == b) return triples.charAt(i + 2);
        }
        return 0;
    }

    /**
     * The one character that the jamo make: a syllable, or a lone consonant or vowel; "" for none
     * and null when they don't make one character.
     */
    private static String compose(String jamo) {
        int n = jamo.length();
        if (n == 0) return "";
        int initial = INITIALS.indexOf(jamo.charAt(0));
        int i = initial >= 0 ? 1 : 0;
        if (i == n) return jamo;
        if (!isVowel(jamo.charAt(i))) return null;
        char medial = jamo.charAt(i++);
        if (i < n && combine(DOUBLE_MEDIALS, medial, jamo.charAt(i)) != 0) {
            medial = combine(DOUBLE_MEDIALS, medial, jamo.charAt(i++));
        }
        if (initial < 0) return i == n ? String.valueOf(medial) : null;
        int fin = 0;
        if (i < n) {
            char consonant = jamo.charAt(i++);
            if (i < n) {
                consonant = combine(DOUBLE_FINALS, consonant, jamo.charAt(i++));
            }
            fin = FINALS.indexOf(consonant);
            if (fin <= 0 || i < n) return null;
        }
        return String.valueOf((char) (0xAC00 + (initial * 21 + MEDIALS.indexOf(medial)) * 28 + fin));
    }
}
