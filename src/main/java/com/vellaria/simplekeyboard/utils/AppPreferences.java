/*
 * Static getters and setters for small app settings such as ad timings, rating flags, per-skin
 * background choices, clipboard text, font path, keyboard layout, theme package and gift click
 * times. Most methods use the default SharedPreferences of the application instance from
 * App.getInstance(), so they can be called without a Context. The two interstitial show-time and
 * interval pairs instead read and write a separately named private preferences file through the
 * Context they are given. Every write goes through apply(), so the new value is visible to readers
 * at once while the disk write happens in the background. Each getter supplies its own default
 * when the key is absent: 0, false, "" or "0".
 */
package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vellaria.simplekeyboard.App;

public class AppPreferences {


    /**
     * Holds a long through setShowInterstitialAdTime in the default preferences; this is a
     * different key and file from INTERSTITIAL_SHOW_TIME_KEY.
     */
    private static final String SHOW_INTERSTITIAL_AD_KEY = "ime_show_interstitial_ad";
    private static final String RATE_DIALOG_HAS_RECORD_KEY = "ime_rate_dialog_has_record";
    private static final String RATE_DIALOG_IS_FIRST_KEY = "ime_rate_dialog_is_first";
    private static final String RATE_DIALOG_LATER_KEY = "ime_rate_dialog_later";
    private static final String RATE_DIALOG_NO_THANKS_KEY = "ime_rate_dialog_no_thanks";

    private static final String THEME_HAS_DOWNLOAD_KEY = "ime_theme_has_download";
    private static final String CUSTOM_IS_SHOW_KEY = "ime_custom_is_show";
    /**
     * Public because the full key is this prefix followed directly by a skin name, so other code
     * can build the same per-skin key.
     */
    public static final String SKIN_DETAIL_HAS_DOWNLOAD_KEY = "ime_skin_detail_has_download";

    private static final String CLIPBOARD_STRINGS_KEY = "ime_clipboard_strings";

    /**
     * The three skin-background prefixes are joined to skinName with no separator, for example
     * "ime_skin_background" plus "ocean" gives "ime_skin_backgroundocean".
     */
    private static final String SKIN_BACKGROUND_LAST_NAME_KEY = "ime_skin_background_last_name";
    private static final String SKIN_BACKGROUND_POSITION_KEY = "ime_skin_background_position";
    private static final String SKIN_BACKGROUND_KEY = "ime_skin_background";


    private static final String FONT_STYLE_PATH_KEY = "ime_font_style_path";


    /**
     * Read and written only through the separately named preferences file, never through the
     * default preferences.
     */
    private static final String INTERSTITIAL_INTERVAL_KEY = "ime_interstitial_interval";

    private static final String INTERSTITIAL_SHOW_TIME_KEY = "ime_interstitial_show_time";


    /**
     * apply() returns nothing and does not report a failed disk write.
     */
    public static void setShowInterstitialAdTime(long value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong(SHOW_INTERSTITIAL_AD_KEY, value).apply();
    }

    /**
     * Returns 0 when the value has never been written.
     */
    public static long getShowInterstitialAdTime() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getLong(SHOW_INTERSTITIAL_AD_KEY, 0);
    }


    /**
     * Uses a literal key, so getPreHasRate must spell it the same way.
     */
    public static void setPreHasRate(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean("pre_has_rate", value).apply();


    }

    public static boolean getPreHasRate() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean("pre_has_rate", false);

    }

  

    public static boolean isCustomShow() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean(CUSTOM_IS_SHOW_KEY, false);
    }

    public static void setCustomShow(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean(CUSTOM_IS_SHOW_KEY, value).apply();
    }

    /**
     * Stores one value per skin name; getSkinBackground returns "" for a skin that has none.
     */
    public static void setSkinBackground(String skinName, String value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(SKIN_BACKGROUND_KEY + skinName, value).apply();
    }

    public static String getSkinBackground(String skinName) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString(SKIN_BACKGROUND_KEY + skinName, "");

    }

    public static void setSkinBackgroundPosition(String skinName, int position) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putInt(SKIN_BACKGROUND_POSITION_KEY + skinName, position).apply();
    }

    /**
     * Returns 0 for a skin whose position was never saved.
     */
    public static int getSkinBackgroundPosition(String skinName) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getInt(SKIN_BACKGROUND_POSITION_KEY + skinName, 0);

    }

    public static void setSkinBackgroundLastName(String skinName, String name) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(SKIN_BACKGROUND_LAST_NAME_KEY + skinName, name).apply();
    }

    /**
     * The default is the string "0", not an empty string, so callers see "0" for an unset skin.
     */
    public static String getSkinBackgroundLastName(String skinName) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(SKIN_BACKGROUND_LAST_NAME_KEY + skinName, "0");

    }

    /**
     * One flag per skin name, under the public SKIN_DETAIL_HAS_DOWNLOAD_KEY prefix.
     */
    public static void setSkinDetailHasDownload(String skinName, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean(SKIN_DETAIL_HAS_DOWNLOAD_KEY + skinName, value).apply();
    }

    public static boolean isSkinDetailHasDownload(String skinName) {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean(SKIN_DETAIL_HAS_DOWNLOAD_KEY + skinName, false);
    }

    public static void setThemeHasDownload(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean(THEME_HAS_DOWNLOAD_KEY, value).apply();
    }

    public static boolean isThemeHasDownload() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean(THEME_HAS_DOWNLOAD_KEY, false);
    }


  

    /**
     * The whole clipboard content is kept as a single string; any structure inside it is up to the
     * callers.
     */
    public static void setClipboardStrings(String value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(CLIPBOARD_STRINGS_KEY, value).apply();
    }

    public static String getClipboardStrings() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(CLIPBOARD_STRINGS_KEY, "");
    }

    public static void setFontStylePath(String path) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(FONT_STYLE_PATH_KEY, path).apply();
    }

    public static String getFontStylePath() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString(FONT_STYLE_PATH_KEY, "");
    }


    /**
     * Reads from the separately named private file, so values set through the default-preference
     * methods are not seen here; returns 0 when unset.
     */
    public static long getInterstitialShowTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
        return prefs.getLong(INTERSTITIAL_SHOW_TIME_KEY, 0);
    }

    /**
     * Takes the Context explicitly rather than App.getInstance(), so it works wherever the caller
     * has a Context.
     */
    public static void setInterstitialShowTime(Context context, long timeStamp) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(INTERSTITIAL_SHOW_TIME_KEY, timeStamp);
        prefEditor.apply();
    }

    public static long getInterstitialInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
        // When unset the default is 5 * 60 * 60 * 1000 = 18,000,000 ms, which is five hours.
        return prefs.getLong(INTERSTITIAL_INTERVAL_KEY, 5 * 60 * 60 * 1000);
    }

    public static void setInterstitialInterval(Context context, long intervalMillis) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fotoable.fotoime.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(INTERSTITIAL_INTERVAL_KEY, intervalMillis);
        prefEditor.apply();
    }

    /**
     * The layout is stored as a string under a literal key; getKeyboardLayout reads the same
     * literal with default "0".
     */
    public static void setKeyboardLayout(String value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();

        editor.putString("pref_keyboard_layout_20110916", value);
        editor.apply();

    }

    public static String getKeyboardLayout() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        return preferences.getString("pref_keyboard_layout_20110916", "0");

    }

    /**
     * Saved under a literal key; getCurrentThemePackageName returns "" when nothing was saved.
     */
    public static void setCurrentThemePackageName(String packageName) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit();
        editor.putString("current_theme_package_name", packageName);
        editor.apply();

    }

    public static String getCurrentThemePackageName() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("current_theme_package_name", "");

    }




    /**
     * Written under the literal "diy_background_path"; no getter for it is shown here.
     */
    public static void setDiyBackgroundPath(String path) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("diy_background_path", path).apply();
    }
    /**
     * The key literal must match the one in getEmojiAdShowTime exactly, or reads return the
     * default 0.
     */
    public static void setEmojiAdShowTime(long value) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong("pannel_emoji_ad_show_time", value).apply();
    }

    public static long getEmojiAdShowTime() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getLong("pannel_emoji_ad_show_time",0);
    }


    /**
     * The gift click time is a long that defaults to 0 in getPanelGiftClickTime.
     */
    public static  void setPanelGiftClickTime(long value){
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong("panel_gift_click_time",value).apply();
    }

    public static long getPanelGiftClickTime() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getLong("panel_gift_click_time",0);
    }

    /**
     * Kept under its own key, separate from the panel gift time.
     */
    public static  void setThemeGiftClickTime(long value){
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putLong("theme_gift_click_time",value).apply();
    }

    public static long getThemeGiftClickTime() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getLong("theme_gift_click_time",0);
    }
}
