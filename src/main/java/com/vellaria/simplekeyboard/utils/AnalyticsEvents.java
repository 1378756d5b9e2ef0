/*
 * Defines the event names handed to the analytics logger, grouped by feature: ads, theme downloads
 * and switching, the rating dialog, keyboard setup, the keyboard panel buttons, the lock screen
 * and error reports. Each value is spelled exactly as its field name, so the text that gets logged
 * is the field name itself. Changing a value changes the name recorded from then on, even when
 * every caller keeps using the same field.
 */
package com.vellaria.simplekeyboard.utils;

/**
 * All fields are public static final Strings read as AnalyticsEvents.NAME, so no instance is
 * needed.
 */
public class AnalyticsEvents {

    private void initialize() {
    }

    public static final String AD_APP_LOCK = "AD_APP_LOCK";
    public static final String AD_PIP_WEATHER = "AD_PIP_WEATHER";
    public static final String AD_PIP_LOCKSCREEN = "AD_PIP_LOCKSCREEN";

    public static final String PANEL_SETTING_AD = "PANEL_SETTING_AD";

    public static final String DOWNLOAD_APK_THEME = "DOWNLOAD_APK_THEME";

    public static final String SWITCH_THEMES_FROM_LOCAL = "SWITCH_THEMES_FROM_LOCAL";

    public static final String EXCEPTION_GIF_TARGET_FILE_IS_NULL = "EXCEPTION_GIF_TARGET_FILE_IS_NULL";

    public static final String SKIN_KEYBOARD = "SKIN_KEYBOARD";

    public static final String SKIN_KEYBOARD_APPLY = "SKIN_KEYBOARD_APPLY";

    /**
     * The FIRST set covers show, star count, no-thanks and later, while the SECOND set has only
     * show, star count and no-thanks. The RATE_ and FEEDBACK_ names carry no FIRST or SECOND
     * marker, so they do not tell which dialog led to them.
     */
    public static final String RATE_DIALOG_FIRST_SHOW = "RATE_DIALOG_FIRST_SHOW";
    public static final String RATE_DIALOG_FIRST_STARS_NUMBER = "RATE_DIALOG_FIRST_STARS_NUMBER";
    public static final String RATE_DIALOG_FIRST_NO_THANKS = "RATE_DIALOG_FIRST_NO_THANKS";
    public static final String RATE_DIALOG_FIRST_LATER = "RATE_DIALOG_FIRST_LATER";
    public static final String RATE_DIALOG_RATE_GO_TO_GOOGLE = "RATE_DIALOG_RATE_GO_TO_GOOGLE";
    public static final String RATE_DIALOG_RATE_CANCEL = "RATE_DIALOG_RATE_CANCEL";
    public static final String RATE_DIALOG_FEEDBACK_OK = "RATE_DIALOG_FEEDBACK_OK";
    public static final String RATE_DIALOG_FEEDBACK_CLOSE = "RATE_DIALOG_FEEDBACK_CLOSE";
    public static final String RATE_DIALOG_SECOND_SHOW = "RATE_DIALOG_SECOND_SHOW";
    public static final String RATE_DIALOG_SECOND_STARS_NUMBER = "RATE_DIALOG_SECOND_STARS_NUMBER";
    public static final String RATE_DIALOG_SECOND_NO_THANKS = "RATE_DIALOG_SECOND_NO_THANKS";

    /**
     * Sent from KeyboardSetupGuide through DisplayUtils.logEvent, each at most once, guarded by
     * HAS_SET_KEYBOARD_STEP_01 and HAS_SET_KEYBOARD_STEP_02.
     */
    public static final String SET_KEYBOARD_STEP_ONE_CLICK = "SET_KEYBOARD_STEP_ONE_CLICK";
    public static final String SET_KEYBOARD_STEP_TWO_CLICK = "SET_KEYBOARD_STEP_TWO_CLICK";
    public static final String SET_KEYBOARD_SUCCESS = "SET_KEYBOARD_SUCCESS";



    /**
     * PANEL_ names count taps on the keyboard panel's buttons, one name per button.
     */
    public static final String PANEL_MENU_CLICK = "PANEL_MENU_CLICK";

    public static final String PANEL_THEME_CLICK = "PANEL_THEME_CLICK";

    public static final String PANEL_LANGUAGE_CLICK = "PANEL_LANGUAGE_CLICK";

    public static final String PANEL_SETTING_CLICK = "PANEL_SETTING_CLICK";

    public static final String PANEL_GIFT_CLICK = "PANEL_GIFT_CLICK";

    public static final String PANEL_RATE_US_CLICK = "PANEL_RATE_US_CLICK";

    public static final String SETTINGS_GIFT_CLICK = "SETTINGS_GIFT_CLICK";
    public static final String FIRST_OPEN_SETTINGS = "FIRST_OPEN_SETTINGS";
    public static final String FIRST_IN_KEYBOARD = "FIRST_IN_KEYBOARD";




    public static final String LOCK_SCREEN_SHOW = "LOCK_SCREEN_SHOW";//锁屏开启
    public static final String CLOSE_LOCK_SCREEN = "CLOSE_LOCK_SCREEN";//关闭锁屏选项
    public static final String FOTO_APPLICATION_FIRST = "FOTO_APPLICATION_FIRST";//使用FotoApplication的按钮
    public static final String CURRENT_USER_LANGUAGE = "CURRENT_USER_LANGUAGE";//用户语言


    /**
     * The two outcomes of the default-keyboard check get separate names, so their counts can be
     * compared directly.
     */
    public static final String KEYBOARD_IS_DEFAULT = "KEYBOARD_IS_DEFAULT";
    public static final String NOT_DEFAULT_KEYBOARD = "NOT_DEFAULT_KEYBOARD";

    public static final String FEATURE_OTHER_APP = "FEATURE_OTHER_APP";

    public static final String CUSTOMIZE_DIY_BACKGROUND = "CUSTOMIZE_DIY_BACKGROUND";

    /**
     * Opening and closing the charge lock are logged as two separate names rather than one name
     * with a value.
     */
    public static final String USER_OPEN_CHARGE_LOCK = "USER_OPEN_CHARGE_LOCK";
    public static final String USER_CLOSE_CHARGE_LOCK = "USER_CLOSE_CHARGE_LOCK";

    public static final String SWITCH_THEMES = "SWITCH_THEMES";

    /**
     * Names starting with EXCEPTION_ label failures rather than user actions, like
     * EXCEPTION_GIF_TARGET_FILE_IS_NULL above.
     */
    public static final String EXCEPTION_GET_LOCK_SCREEN_FB_ID = "EXCEPTION_GET_LOCK_SCREEN_FB_ID";
    public static final String EXCEPTION_INTERSTITIA_AD = "EXCEPTION_INTERSTITIA_AD";
    public static final String LOCK_SCREEN_SET_DEFAULT_KEYBOARD = "LOCK_SCREEN_SET_DEFAULT_KEYBOARD";

}
