/*
 * Holds a list of SubtypeComparator entries; the setter stores the given list itself rather than a
 * copy.
 */
package com.vellaria.simplekeyboard.model;

import java.util.List;

public class SubtypeList {
    private List<SubtypeComparator> subtypes;

    public List<SubtypeComparator> getSubtypes() {
        return subtypes;
    }

    public void setSubtypes(List<SubtypeComparator> subtypes) {
        this.subtypes = subtypes;
    }
}
