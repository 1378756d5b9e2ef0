/*
 * Stores one input-method subtype with its rank, label and layout name, and also serves as the
 * Comparator that sorts such entries. compare casts both arguments to SubtypeComparator, so
 * sorting any other element type fails with a ClassCastException. It delegates to compareLabels,
 * which orders entries by label under English collation and puts unlabeled entries last.
 * getLayoutName falls back to QWERTY when no layout name is set.
 */
package com.vellaria.simplekeyboard.model;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodSubtype;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SubtypeComparator implements Comparator {
    private int rank;
    private String label;
    private String layoutName;
    private InputMethodSubtype subtype;


    @Override
    public int compare(Object o1, Object o2) {
        return compareLabels((SubtypeComparator) o1, (SubtypeComparator) o2);
    }

    public class CompareResult {
        public static final int LESS = -1;
        public static final int EQUAL = 0;
        public static final int GREATER = 1;
    }

    public class LayoutNames {
        public static final String QWERTY = "QWERTY";
        public static final String QWERTZ = "QWERTZ";
        public static final String AZERTY = "AZERTY";
    }

    public String getLayoutName() {
        return TextUtils.isEmpty(layoutName) ? LayoutNames.QWERTY : layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public InputMethodSubtype getSubtype() {
        return subtype;
    }

    public void setSubtype(InputMethodSubtype subtype) {
        this.subtype = subtype;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * An item with an empty label sorts after one with a label; two empty labels are equal.
     */
    public int compareLabels(SubtypeComparator x, SubtypeComparator y) {
        String subtypeOneText = x.getLabel();
        String subtypeTwoText = y.getLabel();

        // Items without a label sort after the other one
        if (TextUtils.isEmpty(subtypeOneText)) {
            return TextUtils.isEmpty(subtypeTwoText) ? CompareResult.EQUAL : CompareResult.GREATER;
        }
        if (TextUtils.isEmpty(subtypeTwoText)) {
            return CompareResult.LESS;
        }

        // Collator follows English collation rather than char codes, so "apple" sorts before
        // "Banana" even though 'B' has the lower code.
        return Collator.getInstance(Locale.ENGLISH).compare(subtypeOneText, subtypeTwoText);
    }



}
