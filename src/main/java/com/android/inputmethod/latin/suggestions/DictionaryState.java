package com.android.inputmethod.latin.suggestions;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.WordComposer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

        public synchronized SuggestedWords getSuggestions() {
            if (file != null && file.lastModified() != loadedStamp) {
                loadedStamp = file.lastModified();
                words = read(file);
            }
            String prefix = typedWord.toLowerCase(Locale.ROOT);
            List<String> result = new ArrayList<>();
            if (prefix.isEmpty()) return new SuggestedWords(result);
            for (String word : words) {
                if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    result.add(word);
                    if (result.size() == MAX_SUGGESTIONS) break;
                }
            }
            return new SuggestedWords(result);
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
