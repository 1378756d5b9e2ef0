/*
 * Holds one font entry for the font list: the file path that is saved when the font is applied, a
 * display name, a loaded typeface, and a selected flag that the adapter reads and changes on taps.
 */
package com.vellaria.simplekeyboard.font;

import android.graphics.Typeface;

public class FontItem {
    private String path;
    private String name;
    private boolean selected;
    private Typeface typeface;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
