/*
 * Holds the string keys and int codes that theme data is read and written with: JSON field names
 * for theme configs and theme lists, preference keys, broadcast action names and type codes.
 * Several constants share one value, so code using any of those names reads the same field. Keys
 * are matched exactly, so the spelling of each value, not of the constant name, is what must agree
 * with the data.
 */
package com.vellaria.simplekeyboard.theme;

public class ThemeConstants {
    //主题接口常量
    public static final String THEME_PACKAGE_NAME = "themePackageName";
    public static final String COLOR = "color";
    public static final String THEME_PHOTO = "themePhoto";
    public static final String THEME = "theme";
    /**
     * Key matching is case-sensitive, so "themeID" here and "themeId" in THEME_ID_KEY and
     * THEME_ID_ALT name different fields.
     */
    public static final String THEME_ID = "themeID";

    public static final String TYPE = "type";
    /**
     * THEME_NAME_KEY, THEME_NAME_ALT and THEME_NAME_ITEM all hold this same "themeName" value, so
     * any of them reads the same field.
     */
    public static final String THEME_NAME = "themeName";
    public static final String THEME_EXPLAIN = "themeExplain";
    public static final String PREVIEW_HEAD_PHOTO = "previewHeadPhoto";
    public static final String PREVIEW_PHOTO = "previewPhoto";

    public static final String THEME_FONT_COLOR = "themeFontColor";
    public static final String THEME_FONT_SIZE = "themeFontSize";
    public static final String THEME_FONT_STYLE = "themeFontStyle";
    public static final String THEME_KEY_BG_TYPE = "themeKeyBgType";
    public static final String THEME_KEY_BG_HANDLE_TYPE = "themeKeyBgHandleType";
    public static final String THEME_BACKGROUND_TYPE = "themeBackgroundType";
    /**
     * TYPE_ONE to TYPE_FIVE are string values, while the TYPE_CODE constants below are ints;
     * nothing here maps one set to the other.
     */
    public static final String TYPE_ONE = "TypeOne";
    public static final String TYPE_TWO = "TypeTwo";
    public static final String TYPE_THREE = "TypeThree";
    public static final String TYPE_FOUR = "TypeFour";
    public static final String TYPE_FIVE = "TypeFive";
    public static final String THEME_RESOURCES = "themeResources";
    public static final String BLUR_LEVEL = "blurLevel";
    public static final String SKIN_BACKGROUND = "skinBackground";
    public static final String FONT_FILE_URL = "fontFileURL";
    public static final String THEME_KEY_BG_URL = "themeKeyBgUrl";


    public static final String THEME_NAME_KEY = "themeName";


    /**
     * This holds a different string from THEME_KEY_BG_HANDLE_TYPE, so the two read different
     * fields.
     */
    public static final String THEME_KEY_BG_HANDLER_TYPE = "themeKeyBgHandlerType";
    /**
     * TYPE_CODE_0 to TYPE_CODE_8 are int codes; TYPE_KEY_0 to TYPE_KEY_7 are the same digits as
     * strings, and there is no string form of 8.
     */
    public static final int TYPE_CODE_0=0;
    public static final int TYPE_CODE_1=1;
    public static final int TYPE_CODE_2=2;
    public static final int TYPE_CODE_3=3;
    public static final int TYPE_CODE_4=4;
    public static final int TYPE_CODE_5=5;
    public static final int TYPE_CODE_6=6;
    public static final int TYPE_CODE_7=7;
    public static final int TYPE_CODE_8=8;
    public static final String TYPE_KEY_0="0";
    public static final String TYPE_KEY_1="1";
    public static final String TYPE_KEY_2="2";
    public static final String TYPE_KEY_3="3";
    public static final String TYPE_KEY_4="4";
    public static final String TYPE_KEY_5="5";
    public static final String TYPE_KEY_6="6";
    public static final String TYPE_KEY_7="7";
    public static final String THEME_ID_KEY = "themeId";
    public static final String PARENT_ID = "parentId";

    public static final String PIC_PRE = "picPre";
    public static final String PIC_MENU = "picMenu";
    /**
     * Unlike its neighbours this value is all lower case, and keys are matched exactly.
     */
    public static final String PIC_BACKGROUND = "picbackground";
    /**
     * Same value as TYPE.
     */
    public static final String TYPE_KEY_NAME= "type";

    /**
     * diy添加
     */
    public static final String DIY_WALLPAPER_THEME = "diy_wallpaper_theme";
    public static final String DIY_BACKGROUND_PATH = "diy_background_path";
    /**
     * Broadcast action strings; the sender and the receiver must use the same constant for the
     * intent to match.
     */
    public static final String ACTION_UPDATE_THEME = "com.vellaria.simplekeyboard.update.theme.action";
    public static final String ACTION_CLOSE_KEYBOARD = "com.vellaria.simplekeyboard.close.keyboard.cation";


    /**
     * Same value as THEME_PACKAGE_NAME.
     */
    public static final String THEME_PACKAGE_NAME_KEY = "themePackageName";
    public static final String THEME_NAME_ALT = "themeName";

    /**
     * ThemePackageMonitor treats any package whose name starts with this prefix as a theme
     * package.
     */
    public static final String APP_PACKAGE_NAME = "com.fotoable.keyboard";

    public static final String THEME_TYPE_KEY = "themeType";

    public static final String CURRENT_THEME_PACKAGE_NAME = "current_theme_package_name";

    //theme list config
    public static final String DATA = "data";
    public static final String LABEL_NAME = "labelName";
    public static final String LABEL_TYPE = "labelType";
    public static final String SUB_THEMES = "subThemes";
    public static final String THEME_ID_ALT = "themeId";
    public static final String THEME_TYPE_ALT = "themeType";
    public static final String THEME_NAME_ITEM = "themeName";
    public static final String THEME_PREVIEW = "themePreview";
    public static final String THEME_DOWNLOAD_URL = "themeDownloadUrl";
    /**
     * The list data must use this exact spelling of the value for the field to be read.
     */
    public static final String THEME_APK_ADDRESS = "themeApkAdress";
}
