/*
 * One entry of a selectable list: a name, which SkinBackgroundAdapter reads as a file path, and a
 * selected flag that it uses to show a frame.
 */
package com.vellaria.simplekeyboard.model;

public class ThemeItem {
    private String name;
    private boolean selected;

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
}
