/*
 * Collects the constants that several classes share: preference keys, Intent and Bundle keys,
 * request codes, theme and list item type codes, size and time limits, remote base addresses and
 * language code lists. KeyboardSetupGuide reads and writes the setup-step flags and
 * FIRST_SETUP_IS_OVER, and ThemeDetailLauncher packs BUNDLE_DATA_NAME and the two THEME_ URL keys
 * into its Intent. A few fields are plain static variables, not final, and act as in-memory flags
 * that every class in the process reads and writes.
 */
package com.vellaria.simplekeyboard.utils;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {
    /**
     * Name of a SharedPreferences file; changing it makes code that opens the file by this name
     * see a fresh file, while the old values stay behind in the old one.
     */
    public static final String PREFS_NAME = "com.fotoable.fotoime.pref";
    public static final String HAD_STATISTICAL_DATA_DEFAULT_LAUNCHER = "hadStatisticalDataDefaultLauncher";
    /**
     * Stored data is looked up by this exact string, so its spelling has to stay as it is.
     */
    public static final String LANGUAGE_STATISTICAL_DATA_DEFAULT_LAUNCHER = "LANGAGEStatisticalDataDefaultLauncher";

    public static final String IS_SHOW_LOCK_SCREEN = "is_show_locksceen";//查看是否开启锁屏
    public static final String POWER_STATE = "power_state";//电池状态

    public static final String AFTER_BOOT_FINISH = "after_boot_finish";

    public static final String HAS_OPEN_SETTINGS_ACTIVITY = "hasOpenSettingsActivity";//第一次操作设置界面时候使用
    public static final String FIRST_GUIDE_USER = "firstGuideUser";

    public static final String LOCK_SCREEN_CHARGE = "lockScreenCharge";

    /**
     * Once these are true, KeyboardSetupGuide skips the step event but still opens the setup
     * screens; clearing the app's data resets them to false.
     */
    public static final String HAS_SET_KEYBOARD_STEP_01 = "hasSetKeyboardStep01";
    public static final String HAS_SET_KEYBOARD_STEP_02 = "hasSetKeyboardStep02";

    public static final String HAS_ENTER_FOTO_APPLICATION = "hasEnterFotoApplication";


    /**
     * Distinct codes 5 to 8 tell theme sources apart; they do not overlap the ITEM_TYPE_ codes 1
     * to 4 further down.
     */
    public static final int THEME_TYPE_LOCAL = 5;
    public static final int THEME_TYPE_DOWNLOADED = 6;
    public static final int THEME_TYPE_CUSTOM = 7;
    public static final int THEME_TYPE_PREVIEW = 8;


    /**
     * Distinct codes 20000 to 20002 let a returning screen be told apart; a new code needs a value
     * not used here.
     */
    public static final int REQUEST_CODE_SETTINGS = 20000;
    public static final int REQUEST_CODE_CHOOSE_KEYBOARD = 20001;
    public static final int REQUEST_CODE_LOCK_SCREEN = 20002;

    public static final String NEW_USER_V218_KEY = "New_User_V_218";//是否是新用户
    public static final String NEW_USER_V218_PROMOTE_KEY = "New_USER_V_218_PROMOTE";//新用户推广之后是否显示过

    public static final String PROMPT_SET_DEFAULT_KEYBOARD = "prompt_set_default_keyboard";//是否提示过设置默认键盘

    public static final String KEYBOARD_SKIN_CONFIG_URL = "http://cdn.themes.example/img/keyboard/themes/keyboard_new_app_skin_config_v100.json";

    public static final String THEME_CONFIG_NEW_APP_KEY = "theme_config_new_app";

    public static final String TEMPLATE_SKIN_BG_KEY = "template_skin_bg";
    public static final String TEMPLATE_SKIN_BG_DRAWABLE_PREFIX = "template_skin_bg_drawable_";


    /**
     * Both limits are 1,000,000, a decimal million, which is 48,576 less than 1024 × 1024; the
     * unit is whatever the caller measures in.
     */
    public static final int MAX_CACHE_SIZE = 1 * 1000000;
    public static final int MAX_FILE_SIZE = 1 * 1000000;

    /**
     * Flattened component name in package/class form: the package comes before the slash and the
     * full class name after it.
     */
    public static final String IME_COMPONENT_NAME = "com.vellaria.simplekeyboard/com.android.inputmethod.latin.LatinIME";

    public static final String CURRENT_THEME_KEY = "current_theme";

    public static final String CLIPBOARD_SPLIT_MARKER = "_CLIPBOARD_SPLIT_";


    public static final String THEME_FIRST_BG_PREFIX = "theme_first_bg_";
    public static final String THEME_PREVIEW_BG_PREFIX = "theme_preview_bg_";

    public static final String CUSTOM_THEME_SRC_BG_PREFIX = "custom_theme_src_bg_";

    public static final String THEME_PREVIEW_BG_NORMAL_PREFIX = "theme_preview_bg_nomal_";

    public static final String THEME_PREVIEW_BG_PURE_PREFIX = "theme_preview_bg_pure_";


    /**
     * 12 × 60 × 60 = 43,200 is computed as int, and the multiplication by 1000L turns it into the
     * long 43,200,000.
     */
    public static final long TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000L;

    public static final String FONTS_BASE_URL = "http://cdn.themes.example/img/keyboard/themes/fonts/";



    /**
     * 一天得毫秒数
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;


    /**
     * KeyboardSetupGuide.startKeyboardSetup writes this as true each time it runs.
     */
    public static final String FIRST_SETUP_IS_OVER = "first_setup_is_over";//第一次设置是否完成

    public static final String FIRST_POPUP_ACTIVATE_THEME = "first_popup_activate_theme";

    /**
     * ThemeDetailLauncher stores a Bundle under this extra name, holding the two keys that follow,
     * so the receiving screen has to unpack that Bundle instead of reading those keys from the
     * Intent itself.
     */
    public static final String BUNDLE_DATA_NAME = "bundle_data_name";
    public static final String THEME_BIG_IMAGE_URL = "theme_big_image_url";//大图链接地址
    public static final String THEME_DOWNLOAD_URL = "theme_download_url";//下载链接地址
    /**
     * This is an in-memory flag that any class may write, and it is false again after every
     * process start.
     */
    public static boolean IS_KEYBOARD_ACTIVE = false;// this keyboard is enabled and current

    public static final String PIP_DESTROY_CHARGE_LOCK_ACTIVITY = "keyboard-pip_destory_charge_lock_activity";


    public static final String FIRST_OPEN_GUIDE_CHARGE_TIME = "first_open_guide_charge_time";
    public static final String OPEN_GUIDE_CHARGE_TIMES = "open_guide_charge_times";


    //礼物盒视图显示时间
    public static final String PANEL_GIFT_CLICK_TIME = "panel_gift_click_time";

    //礼物盒视图显示时间
    public static final String THEME_GIFT_CLICK_TIME = "theme_gift_click_time";

    public static final String HAS_RECOMMEND_JA = "has_recommend_ja";

    public static final String TYPE_KEY = "type";
    public static final String CUSTOM_FIRST_REMINDER_INFO = "custom_first_reminder_info";//自定义第一次提示信息
    public static final String JSON_ID_KEY = "json_id";
    public static final String RESOURCE_URL_KEY = "resource_url";

    public static final String THEME_CONFIG_KEY = "theme_config";

    public static final String THEME_PREVIEW_PHOTO_BASE_URL = "http://cdn.themes.example/img/keyboard/themes/previewPhoto/";

    public static final String SKIN_PNG_NAME = "skin.png";
    public static final String SKIN_BACKUP_PNG_NAME = "skin_backup.png";

    public static final String CUSTOM_THEME_SRC_PREFIX = "custom_theme_src_";

    public static final int MAX_THEME_ID = 100000;


    /**
     * Not final, so assigning it changes the charset name for every later reader in the process.
     */
    public static String ENCODING = "UTF-8";


    //首次引导页提示用户点击标记
    public static String SHOW_FIRST_PAGE_FLAG_KEY = "showFirstPageFlag";

    /**
     * These flags are held only in memory, unlike the preference keys above, so they are false
     * again after a process restart.
     */
    public static boolean isGiftPopupShowing = false;
    public static boolean isLoaded = false;

    public static boolean IS_DOWNLOADING_FONTS_FLAG = false;

    public static boolean IS_CHECKING_UPDATE = false;

    public static final String DICTS_WAITING_DOWNLOAD_LIST_KEY = "foto_dicts_waiting_download_list";
    public static final String DICTS_HAD_DOWNLOAD_LIST_KEY = "foto_dicts_had_download_list";
    public static final String DICTS_DOWNLOADING_LIST_KEY = "foto_dicts_downloading_list";
    public static final String DOWNLOAD_DICTS_PREF = "foto_download_dicts";
    /**
     * Typed as CharSequence, so it can be passed to String.contains directly but needs toString()
     * for String.startsWith.
     */
    public static final CharSequence HTTP_PREFIX = "http://";



    /**
     * All eight of these codes also appear in DICT_LANGUAGES; the array reference is final, but
     * its elements can still be reassigned.
     */
    public static final String SUPPORTED_LANGUAGES[] = new String[]{"en", "es", "in", "pt_pt", "tr", "vi", "pt_br",  "ru"};
    /**
     * A plain shared ArrayList; callers that touch it from more than one thread have to coordinate
     * among themselves.
     */
    public static List<String> pendingDictionaries = new ArrayList<String>();

    /**
     * Thirty codes, written in lower case, with an underscore before any region part.
     */
    public static final String DICT_LANGUAGES[] = new String[]{"de", "en", "en_gb", "it", "ru", "pt_br","es","ar","pt_pt","cs","da","el","fi","hr","iw","lt","lv","nb","nl","pl","fr","sl","sr","sv","tr","bak","in","tl","th","vi"};

    public static final String DICT_URLS_FILE = "dict_urls.json";


    /**
     * These key strings must match the record fields character for character, including the
     * all-lower-case downloadurl.
     */
    public static final String LANGUAGE_KEY = "language";
    public static final String VERSION_KEY = "version";
    public static final String DICT_NAME_KEY = "dictName";
    public static final String MD5_KEY = "md5";
    public static final String DOWNLOAD_URL_KEY = "downloadurl";


    public static final String DATA_DIR_NAME = "data";



    public static String editorPackageName = "";

    public static final String PNG_SUFFIX = ".png";

    public static final String GIF_SUFFIX = ".gif";


    public static final String PRE_OPEN_COUNT_KEY = "pre_open_count";
    public static final String PRE_HAS_RATE_KEY = "pre_has_rate";

    /**
     * Type codes 1 to 4 for list items, kept apart from the theme type codes 5 to 8.
     */
    public static final int ITEM_TYPE_BANNER = 1;
    public static final int ITEM_TYPE_THEME = 2;

    public static final int ITEM_TYPE_FONT = 3;

    public static final int ITEM_TYPE_EMOJI = 4;

    public static final String ACTION_KEYBOARD_HIDDEN = "com.vellaria.simplekeyboard.KEYBOARD_HIDDEN";

    public static final String AD_GIFTBOX_ICONS_KEY = "ad_giftbox_icons";

    /**
     * String.format fills the single %s with one argument, which is appended after the last slash.
     */
    public static final String GIFTBOX_ICON_URL_FORMAT = "http://cdn.example/img/giftbox_icon/%s";

    public static final String KEYBOARD_THEME_CONFIG_KEY = "keyboard_theme_config";
}
