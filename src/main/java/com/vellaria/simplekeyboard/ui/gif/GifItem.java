package com.vellaria.simplekeyboard.ui.gif;

/**
 * One picture of the GIF and sticker panels: its name (may be empty) and its link.
 */
public class GifItem {
    private final String name;
    private final String url;

    public GifItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
