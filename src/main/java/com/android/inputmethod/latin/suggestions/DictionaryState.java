package com.android.inputmethod.latin.suggestions;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.WordComposer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The word list of the current language and what the suggestion thread reads from it.
 */
public class DictionaryState {
    /** At most this many words are offered for one typed word. */
    public static final int MAX_SUGGESTIONS = 20;

    public final WordList dictionary = new WordList();
    /** Offered when the word list has nothing for the typed word: nothing. */
    public final SuggestedWords defaultSuggestions = SuggestedWords.EMPTY;

    /**
     * A word list file as the dictionaries are installed: UTF-8 text, one word per line, most
     * frequent first; blank lines and lines starting with '#' are skipped. The file is read again
     * when it changes, so a dictionary installed while the keyboard runs is used at once.
     */
    public static class WordList {
        private File file;
        private long loadedStamp = -1;
        private List<String> words = new ArrayList<>();
        private volatile String typedWord = "";

        public synchronized void setFile(File file) {
            if (file == null ? this.file != null : !file.equals(this.file)) {
                this.file = file;
                loadedStamp = -1;
                words = new ArrayList<>();
            }
        }

        /** Takes the word being typed; getSuggestions answers for it. */
        public void update(WordComposer composer) {
            typedWord = composer.getTypedWord();
        }

        /** The words of the list that begin with the typed word, then such learned words. */
        public synchronized SuggestedWords getSuggestions(List<String> learnedWords) {
            String prefix = typedWord.toLowerCase(Locale.ROOT);
            List<String> result = new ArrayList<>();
            if (prefix.isEmpty()) return new SuggestedWords(result);
            for (List<String> list : Arrays.asList(words(), learnedWords)) {
                for (String word : list) {
                    if (result.size() == MAX_SUGGESTIONS) break;
                    if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) result.add(word);
                }
            }
            return new SuggestedWords(result);
        }

        public synchronized boolean contains(String word) {
            for (String listed : words()) {
                if (listed.equalsIgnoreCase(word)) return true;
            }
            return false;
        }

        /**
         * The word that a slide over these letter keys types (one letter a key passed, in order):
         * of the words that fit, the one that meets the most keys, the more frequent of equals;
         * null when none fits.
         */
        public synchronized String getGestureWord(String keys) {
            String best = null;
            int bestMet = 0;
            for (String word : words()) {
                int met = keysMet(word.toLowerCase(Locale.ROOT), keys);
                if (met > bestMet) {
                    best = word;
                    bestMet = met;
                }
            }
            return best;
        }

        /**
         * How many of the keys the word's letters meet in order, its first letter on the first key
         * and its last on the last (a doubled letter may stay on one key); 0 when it doesn't fit.
         */
        private static int keysMet(String word, String keys) {
            // met[k]: the most keys met with the current letter on key k, 0 when it can't be there.
            int[] met = new int[keys.length()];
            met[0] = word.charAt(0) == keys.charAt(0) ? 1 : 0;
            for (int i = 1; i < word.length(); i++) {
                int[] next = new int[keys.length()];
                int before = 0;
                for (int k = 0; k < keys.length(); k++) {
                    if (word.charAt(i) == keys.charAt(k)) {
                        int stay = word.charAt(i) == word.charAt(i - 1) ? met[k] : 0;
                        next[k] = Math.max(stay, before > 0 ? before + 1 : 0);
                    }
                    before = Math.max(before, met[k]);
                }
                met = next;
            }
            return met[keys.length() - 1];
        }

        private List<String> words() {
            if (file != null && file.lastModified() != loadedStamp) {
                loadedStamp = file.lastModified();
                words = read(file);
            }
            return words;
        }

        private static List<String> read(File file) {
            List<String> words = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) words.add(line);
                }
            } catch (IOException e) {
                // A missing or unreadable list offers no words.
            }
            return words;
        }
    }
}
