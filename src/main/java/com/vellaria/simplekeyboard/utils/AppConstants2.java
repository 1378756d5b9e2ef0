package com.vellaria.simplekeyboard.utils;

public class AppConstants2 {



    /**
     * Broadcast senders and receivers must use this exact string.
     */
    public static final String ACTION_KEYBOARD_HIDDEN = "com.vellaria.simplekeyboard.KEYBOARD_HIDDEN";


    public static final String AD_GIFTBOX_ICONS_KEY = "ad_giftbox_icons";

    /**
     * %s takes one icon path segment via String.format.
     */
    public static final String GIFTBOX_ICON_URL_FORMAT = "http://cdn.example/img/giftbox_icon/%s";





    public static final String KEYBOARD_THEME_CONFIG_KEY = "keyboard_theme_config";


}
