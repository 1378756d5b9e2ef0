/*
 * Builds the list of installed fonts offered for selection and filters out names that look like
 * symbol sets. loadFonts reads each candidate file's name through the shared FontNameTable
 * instance. It is synchronized so that one caller's load and name read cannot interleave with
 * another's. isMostlySymbols uses isCjkChar so that CJK text counts as ordinary characters.
 */
package com.vellaria.simplekeyboard.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FontLoader {

    /**
     * Loading system fonts
     */
    public static synchronized ArrayList<FontItem> loadFonts() {
        String[] pathnames = {
                "/system/fonts",
                "/system/font",
                "/data/fonts",
        };
        ArrayList<FontItem> fontList = new ArrayList<>();
        // Directories are scanned in this order; a missing directory, or one whose listing returns
        // null, is skipped.
        for (String path: pathnames) {
            File rootDir = new File(path);
            if (rootDir.exists()) {
                File[] fileList = rootDir.listFiles();
                if (fileList != null) {
                    int fileCount = fileList.length;
                    // Names are de-duplicated per directory only, so a font with the same name in
                    // two directories is listed twice.
                    Set<String> fontSet = new HashSet<>();
                    for (int i = 0; i < fileCount; i++) {
                        File file = fileList[i];
                        if (file.length() > 300000)
                            continue;
                        try {
                            FontNameTable.getInstance().load(file.getAbsolutePath());     //loading font file
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fontName = FontNameTable.getInstance().getPreferredName();
                        if (TextUtils.isEmpty(fontName) || fontName.equals("Noto Sans Symbols") || fontName.equals("AndroidClock-Large Regular")
                                || fontName.equals("Carrois Gothic SC") || fontName.equals("Noto Sans Myanmar Bold") || fontName.equals("Noto Sans Myanmar")
                                || fontName.equals("Noto Sans Javanese")) {
                            continue;
                        }
                        if (!fontSet.contains(fontName)) {
                            boolean isMostlySymbols = isMostlySymbols(fontName);
                            if (fontName != null && !isMostlySymbols) {
                                FontItem fontItem = new FontItem();
                                fontItem.setPath(file.getAbsolutePath());
                                fontItem.setTypeface(Typeface.createFromFile(file.getAbsolutePath()));
                                fontItem.setName(fontName);
                                fontList.add(fontItem);
                                fontSet.add(fontName);
                            }
                        }
                    }
                }
            }
        }
        return fontList;
    }

    /**
     * Strips whitespace, then Unicode punctuation, and returns true when over 40% of what remains
     * is neither a letter, a digit nor CJK. For "★☆ AB", the space goes, leaving 2 symbols out of
     * 4, a rate of 0.5, so the result is true. A string that ends up empty gives 0/0, which is
     * NaN, so the result is false.
     */
    public static boolean isMostlySymbols(String string) {
        Pattern punctuationAndSpaces = Pattern.compile("\\s*|\t*|\r*|\n*");
        string = punctuationAndSpaces.matcher(string).replaceAll("");
        string = string.replaceAll("\\p{P}", "").trim();


        char[] chars = string.toCharArray();
        float total = chars.length;
        float symbolCount = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (!Character.isLetterOrDigit(c) && !isCjkChar(c)) {
                symbolCount++;
            }
        }
        float rate = symbolCount/total;

        return rate > 0.4;
    }

    /**
     * Besides the CJK ideograph blocks, general punctuation, CJK symbols and halfwidth/fullwidth
     * forms also count, so isMostlySymbols does not treat those characters as symbols.
     */
    public static boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.GENERAL_PUNCTUATION ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
