/*
 * Holds the keyboard's current theme as static fields and moves it between theme entities, a
 * star-separated string in default shared preferences, and the running keyboard. The theme and DIY
 * entry points copy an entity into the fields, sometimes after a resource download. The download's
 * listener chooses either a full apply, which first unzips resource.zip, or an apply that clears
 * the key color. A refresh then restores skin.png from its backup, stores the theme id, clears
 * cached views, refreshes the keyboard, broadcasts a theme-update action, and opens a preview or
 * toggles the soft input. Other helpers build state-list key backgrounds from drawables named
 * after the fields, decorate view backgrounds, rewrite skin paths and size the keyboard.
 */
package com.vellaria.simplekeyboard.utils;

import cz.msebera.android.httpclient.Header;

import android.R.attr;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.android.inputmethod.keyboard.KeyboardHelper;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.PreviewKeyboardActivity;
import com.vellaria.simplekeyboard.PreviewKeyboardAfterGetBgActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.e.AsyncHttp;
import com.vellaria.simplekeyboard.e.ResourceDownloader;
import com.vellaria.simplekeyboard.skin.SkinActionListener;
import com.vellaria.simplekeyboard.skin.entity.TemplateSkinEntity;
import com.vellaria.simplekeyboard.skin.entity.ThemeDetailEntity;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.ui.KeyboardPipInfoWindowActivity;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * Keyboard theme application helper.
 */
public class KeyboardThemeHelper {

    // Current theme state
    public static int keyColor = 0;
    /**
     * keyStyle, spaceStyle and keyBgStyle take the entity's font size, font style and key
     * background type; keyBgStyle is also appended to drawable names in getKeyBackground.
     */
    public static int keyStyle = 0;
    public static int spaceStyle = 0;
    public static int keyBgStyle = 0;
    /**
     * Comes from the entity's blur level in applyThemeSettings; a value of 1 makes
     * getKeyBackground blur the common key drawables.
     */
    public static int bgMode = 0;
    public static String backgroundName = "";
    /**
     * applyThemeSettings fills this from the key background handler type and applyDiySettings
     * fills it from the blur level; applyBackground uses it as the blur radius, treating 0 as 9.5.
     */
    public static int blurRadius = 0;
    /**
     * Path of a font file. applyFontTheme points the entity's third type field at the local .ttf,
     * so applyThemeSettings copies that path here.
     */
    public static String fontPath = "";

    // Key icon resource name prefixes
    public static final String deleteIconPrefix = "foto_delete_icon_";
    public static final String enterIconPrefix = "foto_enter_icon_";
    public static final String globeIconPrefix = "foto_globe_icon_";
    public static final String shiftOnIconPrefix = "foto_shift_on_icon_";
    public static final String shiftOffIconPrefix = "foto_shift_off_icon_";
    public static final String spaceIconPrefix = "foto_space_icon_";
    public static final String searchIconPrefix = "sym_keyboard_search_holo_dark_";
    public static final String settingsIconPrefix = "sym_keyboard_settings_holo_dark_";
    public static final String smileyIconPrefix = "sym_keyboard_smiley_holo_dark_";
    public static final String tabIconPrefix = "sym_keyboard_tab_holo_dark_";
    public static final String voiceIconPrefix = "sym_keyboard_voice_holo_dark_";
    public static final String voiceOffIconPrefix = "sym_keyboard_voice_off_holo_dark_";
    public static final String zwjIconPrefix = "sym_keyboard_zwj_holo_dark_";
    public static final String zwnjIconPrefix = "sym_keyboard_zwnj_holo_dark_";

    /**
     * Percentage applied to half the available width in calcKeyboardHeight.
     */
    public static final double keyboardHeightRatio = 71.02803738317758;
    /**
     * Intent extra keys under which openPreview and openPreviewAfterBg pass their action and extra
     * integers.
     */
    public static final String toggleActionKey = "toggle_action";
    public static final String toggleExtraKey = "toggle_extra";

    /**
     * Puts every field back to the all-default values that restoreTheme reads as nothing loaded
     * yet.
     */
    public static void resetTheme() {
        keyColor = 0;
        keyStyle = 0;
        spaceStyle = 0;
        keyBgStyle = 0;
        bgMode = 0;
        backgroundName = "";
        blurRadius = 0;
        fontPath = "";
    }

    /**
     * A null font color leaves keyColor at 0; otherwise Color.parseColor turns e.g. "#FF0000" into
     * 0xFFFF0000 (-65536). An unparsable color string throws IllegalArgumentException before any
     * other field changes.
     */
    public static void applyThemeSettings(ThemeDetailEntity item) {
        if (item.getThemeFontColor() != null) {
            keyColor = Color.parseColor(item.getThemeFontColor());
        } else {
            keyColor = 0;
        }
        keyStyle = item.getThemeFontSize();
        spaceStyle = item.getThemeFontStyle();
        keyBgStyle = item.getThemeKeyBgType();
        bgMode = item.getBlurLevel();
        backgroundName = item.getThemeBackgroundType();
        blurRadius = item.getKeyBgHandlerType();
        fontPath = item.getThemeTypeThree();
    }

    /**
     * DIY variant: sets the same fields except bgMode and fontPath, which keep whatever an earlier
     * theme left, and takes blurRadius from the entity's blur level.
     */
    public static void applyDiySettings(TemplateSkinEntity templateSkinEntity) {
        if (templateSkinEntity.getThemeFontColor() != null) {
            keyColor = Color.parseColor(templateSkinEntity.getThemeFontColor());
        } else {
            keyColor = 0;
        }
        keyStyle = templateSkinEntity.getThemeFontSize();
        spaceStyle = templateSkinEntity.getThemeFontStyle();
        keyBgStyle = templateSkinEntity.getThemeKeyBgType();
        backgroundName = templateSkinEntity.getThemeBackgroundType();
        blurRadius = templateSkinEntity.getBlurLevel();
    }

    /**
     * Serialises the eight fields into one string in the fixed order restoreTheme reads back:
     * keyColor, keyStyle, spaceStyle, keyBgStyle, backgroundName, blurRadius, fontPath, bgMode.
     * For example, the values -1, 2, 0, 3, "bg", 5, "" and 1 are stored as "-1*2*0*3*bg*5**1".
     */
    public static void saveTheme() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(App.getInstance());
        String theme = keyColor + "*" + keyStyle + "*" + spaceStyle + "*"
                + keyBgStyle + "*" + backgroundName + "*" + blurRadius
                + "*" + fontPath + "*" + bgMode;
        // apply() makes the value visible in memory at once and writes it to disk asynchronously.
        prefs.edit().putString("current_theme", theme).apply();
    }

    /**
     * Reloads the saved string only when the stored layout value is at least 1000000 and all
     * fields are still at their reset defaults, so a theme already set in memory is not
     * overwritten.
     */
    public static void restoreTheme(SharedPreferences prefs) {
        String oldLayout = prefs.getString("pref_keyboard_layout_20110916", "");

        if (!"".equals(oldLayout)) {
            // The stored layout value must be numeric at this point; Integer.parseInt throws
            // NumberFormatException otherwise, whereas readLayoutVersion falls back to 0.
            int layoutValue = Integer.parseInt(oldLayout);
            if (layoutValue >= 1000000) {
                if (keyColor == 0 && keyStyle == 0 && spaceStyle == 0
                        && blurRadius == 0
                        && TextUtils.isEmpty(backgroundName)
                        && keyBgStyle == 0 && TextUtils.isEmpty(fontPath)
                        && bgMode == 0) {

                    String theme = prefs.getString("current_theme", "");
                    if (!"".equals(theme) && theme.contains("*")) {
                        // Each index is read only if present, so a string with fewer parts leaves
                        // the remaining fields at their defaults. An empty middle field, such as
                        // fontPath in "-1*2*0*3*bg*5**1", becomes an empty string.
                        String[] temp = theme.split("\\*");

                        if (temp.length > 0) {
                            keyColor = Integer.parseInt(temp[0]);
                        }
                        if (temp.length > 1) {
                            keyStyle = Integer.parseInt(temp[1]);
                        }
                        if (temp.length > 2) {
                            spaceStyle = Integer.parseInt(temp[2]);
                        }
                        if (temp.length > 3) {
                            keyBgStyle = Integer.parseInt(temp[3]);
                        }
                        if (temp.length > 4) {
                            backgroundName = temp[4];
                        }
                        if (temp.length > 5) {
                            blurRadius = Integer.parseInt(temp[5]);
                        }
                        if (temp.length > 6) {
                            fontPath = temp[6];
                        }
                        if (temp.length > 7) {
                            bgMode = Integer.parseInt(temp[7]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the layout version from SharedPreferences with safe parsing.
     */
    public static int readLayoutVersion(SharedPreferences prefs) {
        String temp = prefs.getString("pref_keyboard_layout_20110916", "0");
        try {
            // A missing key yields the default "0", and a non-numeric value such as "abc" is
            // caught and also gives 0.
            return Integer.valueOf(temp);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The height is a fixed percentage of half the screen width after 44dp of padding is removed.
     * With a 1080px width and a dpToPx result of 132, integer division turns 948 / 2 into 474, and
     * 474 * 71.028... / 100 = 336.67 is truncated to 336.
     */
    public static int calcKeyboardHeight(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int horizontalPadding = DisplayUtils.dpToPx(context, 44.0f);
        int availableWidth = screenWidth - horizontalPadding;
        return (int) (availableWidth / 2 * keyboardHeightRatio / 100);
    }

    /**
     * Opens the PIP info window unless the flag is set or the click came too fast.
     * Returns the flag.
     */
    public static boolean ensurePipEnabled(Context context) {
        // The info window opens only when the keyboard is not active and ThemeDetailLauncher
        // reports no rapid click. The return value is the active flag itself, not whether the
        // window opened.
        if (!AppConstants.IS_KEYBOARD_ACTIVE
                && !ThemeDetailLauncher.isRapidClick()) {
            Intent intent = new Intent(context, KeyboardPipInfoWindowActivity.class);
            context.startActivity(intent);
        }
        return AppConstants.IS_KEYBOARD_ACTIVE;
    }

    /**
     * Matches only whole strings of one or more ASCII digits: "12" and "007" pass, while "", "-1"
     * and "1.5" fail. applyBackground uses it to decide whether a style string can go through
     * Integer.parseInt.
     */
    public static boolean isDigits(String str) {
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[0-9]{1,}");
        return pattern.matcher(str).matches();
    }

    /**
     * Applies the background directly from a resolved drawable.
     *
     * @param context Context
     * @param bgView  The view to apply background to
     * @param bgDrawable The resolved drawable (may be null)
     * @param style   The bg handler type string (e.g. "0", "1", "2")
     * @return always true
     */
    public static boolean applyBackground(Context context, View bgView, Drawable bgDrawable, String style) {
        // A null drawable, or one without a bitmap, only shows the retry toast and leaves the
        // view's background unchanged.
        if (bgDrawable == null) {
            Toast.makeText(context, context.getString(R.string.set_bg_try_again), Toast.LENGTH_SHORT).show();
            return true;
        }
        // The drawable must be a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        final BitmapDrawable bd = (BitmapDrawable) bgDrawable;

        if (bd.getBitmap() == null) {
            Toast.makeText(context, context.getString(R.string.set_bg_try_again), Toast.LENGTH_SHORT).show();
            return true;
        }
        // An empty or null style is treated as "0", the plain background.
        if (TextUtils.isEmpty(style)) {
            style = String.valueOf(0);
        }
        // Digit styles 0, 1 and 2 pick a plain, blurred or grey-layered background. Any other
        // number such as "3", and any non-digit string, falls through to the plain drawable at the
        // end.
        if (isDigits(style)) {
            switch (Integer.parseInt(style)) {
                case 0:
                    bgView.setBackgroundDrawable(bgDrawable);
                    return true;

                case 1:
                    // A stored radius of 0 becomes 9.5, while any other value is used as is, e.g.
                    // 4 blurs with 4.0.
                    float blurRadius = KeyboardThemeHelper.blurRadius;
                    if (blurRadius == 0) {
                        blurRadius = 9.5f;
                    }

                    //检查版本是否为SDK17以上的版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // From API 17 the radius is passed on; on older releases the other
                        // BitmapUtils overload runs and the field is not used.
                        BitmapUtils.applyBlurBackground(bd.getBitmap(), bgView,
                                context, blurRadius);
                    } else {
                        BitmapUtils.applyBlurBackground(bd.getBitmap(), bgView,
                                context);
                    }
                    return true;

                case 2:
                    // Builds a copy of the image with the black-and-white layer drawn on top. The
                    // layer is stretched from its own bounds to the copy's full size, so a layer
                    // of any size covers the whole background.
                    Bitmap orignal = bd.getBitmap();

                    // 预制灰色蒙层
                    Bitmap grey = Bitmap.createBitmap(orignal.getWidth(),
                            orignal.getHeight(), orignal.getConfig());

                    // The canvas draws into the new bitmap. The original goes first with an
                    // identity matrix, so it sits beneath the layer.
                    Canvas canvas = new Canvas(grey);
                    Paint paint = new Paint();
                    canvas.drawBitmap(orignal, new Matrix(), null);
                    Bitmap greyBackground = ((BitmapDrawable) context.getResources()
                            .getDrawable(R.drawable.black_and_white_layer)).getBitmap();

                    canvas.drawBitmap(greyBackground, new Rect(0, 0,
                            greyBackground.getWidth(),
                            greyBackground.getHeight()), new Rect(0, 0,
                            grey.getWidth(), grey.getHeight()), paint);

                    final BitmapDrawable adb = new BitmapDrawable(
                            context.getResources(), grey);

                    bgView.setBackgroundDrawable(adb);
                    return true;
            }
        }
        // Reached for non-digit styles and for digit values outside 0 to 2.
        bgView.setBackgroundDrawable(bgDrawable);
        return true;
    }

    /**
     * Extracts resource.zip from the app files directory into that same directory.
     */
    private static void unzipSkinResources() {
        File file = new File(App.getInstance().getFilesDir(),
                "resource.zip");
        ThemeFileHelper.unzip(file,
                App.getInstance().getFilesDir());
    }

    /**
     * Applies a theme and refreshes the keyboard.
     *
     * @param item The ThemeDetailEntity to apply
     */
    public static void applyThemeAndRefresh(ThemeDetailEntity item){
        // The order matters: files are extracted and the fields set before refreshTheme rebuilds
        // the keyboard and sends the broadcast.
        unzipSkinResources();
        applyThemeSettings(item);
        refreshTheme(item);
    }

    /**
     * Used when the resources are declined or no network is available. The entity's other settings
     * apply, but keyColor is forced back to 0 before the refresh.
     */
    public static void applyThemeWithoutAlpha(ThemeDetailEntity item){
        applyThemeSettings(item);
        keyColor = 0;
        refreshTheme(item);
    }

    /**
     * Replaces the folder of a key background path according to the handler type:
     * "0" uses "pure_color", "1" uses "nomal", any other value is used as the folder name.
     *
     * @param keyBgHandlerType The keyBgHandlerType value
     * @param themeKeyBgType   The key background path
     * @return The converted path, or the original if it does not contain AppConstants.HTTP_PREFIX
     */
    public static String resolveSkinPath(String keyBgHandlerType,
                                         String themeKeyBgType) {

        // Handler type "0" removes two folders above the file and inserts "pure_color"; "1"
        // removes one and inserts "nomal"; any other value removes one and inserts itself. For a
        // value ending in "/x/y/z/key.png", "0" gives "/x/pure_color/key.png", "1" gives
        // "/x/y/nomal/key.png" and "7" gives "/x/y/7/key.png".
        if("0".equals(keyBgHandlerType) || "1".equals(keyBgHandlerType)){
            if("0".equals(keyBgHandlerType)){
                if (themeKeyBgType.contains(AppConstants.HTTP_PREFIX)) {
                    String result = themeKeyBgType.substring(0,
                            themeKeyBgType.lastIndexOf("/"));
                    // name keeps its leading slash, so it can be appended straight after the new
                    // folder.
                    String name = themeKeyBgType.substring(
                            themeKeyBgType.lastIndexOf("/"),
                            themeKeyBgType.length());
                    result = result.substring(0, result.lastIndexOf("/"));

                    result = result.substring(0, result.lastIndexOf("/"));

                    return result + "/pure_color" + name;
                }
            }else{
                if (themeKeyBgType.contains(AppConstants.HTTP_PREFIX)) {
                    String result = themeKeyBgType.substring(0,
                            themeKeyBgType.lastIndexOf("/"));
                    String name = themeKeyBgType.substring(
                            themeKeyBgType.lastIndexOf("/"),
                            themeKeyBgType.length());
                    result = result.substring(0, result.lastIndexOf("/"));
                    return result + "/nomal" + name;
                }
            }
        }else{
            if (themeKeyBgType.contains(AppConstants.HTTP_PREFIX)) {
                String result = themeKeyBgType.substring(0,
                        themeKeyBgType.lastIndexOf("/"));
                String name = themeKeyBgType.substring(
                        themeKeyBgType.lastIndexOf("/"),
                        themeKeyBgType.length());
                result = result.substring(0, result.lastIndexOf("/"));
                return result + "/" + keyBgHandlerType + name;
            }
        }

        return themeKeyBgType;
    }

    /**
     * When the stored layout preference already equals the theme id, only the preview opens;
     * otherwise the keyboard is rebuilt first.
     */
    private static void refreshTheme(ThemeDetailEntity item){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        String originThemeId = prefs.getString("pref_keyboard_layout_20110916", "");
        String themeId = item.getThemeId();
        if (originThemeId.equals(themeId)) {
            KeyboardThemeHelper.openPreview(App.getInstance(), 0, 0);
        } else {
            // Restore from backup
            File backupFile = new File(App.getInstance().getFilesDir(), "skin_backup.png");
            File appFile = new File(App.getInstance().getFilesDir(), "skin.png");
            // Copies skin_backup.png over skin.png and clears the DIY background path preference
            // before the new theme is stored.
            ThemeFileHelper.copyFileChannel(backupFile, appFile);
            prefs.edit().putString("diy_background_path", "").apply();

            // These steps run in order: store the theme, drop the cached content views, refresh
            // the keyboard, release the APK resource helper, then broadcast the update action and
            // open the preview.
            BuiltinTheme.setTheme(themeId, prefs);
            ContentViewManager.getInstance().clear();
            KeyboardHelper.refreshKeyboard();
            ApkResourceManager.getInstance().releaseResourceUtil();
            App.getInstance().sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));
            KeyboardThemeHelper.openPreview(App.getInstance(), 0, 0);
        }

    }
    /**
     * Builds a StateListDrawable for keyType 0 (common key), 1 (function key) or 2 (space key)
     * from drawables named by keyBgStyle; keyBgStyle 3, for example, looks up
     * "custom_choose_key_bg_on_3" and "custom_choose_key_bg_off_3". Returns null when the common
     * on/off pair is missing or keyType is any other value.
     */
    public  static Drawable getKeyBackground(Context mContext,
                                             int keyType) {
        Drawable m_key_back_drawablePressOn = null;
        Drawable m_key_back_drawablePressOff = null;
        Drawable m_key_back_drawablePressOn1 = null;
        Drawable m_key_back_drawablePressOff1 = null;
        Drawable m_key_back_drawablePressOn2 = null;
        Drawable m_key_back_drawablePressOff2 = null;

        String nameOn = "custom_choose_key_bg_on_" + keyBgStyle;
        String nameOff = "custom_choose_key_bg_off_" + keyBgStyle;
        String nameOn1 = "custom_choose_fun_key_bg_on_" + keyBgStyle;
        String nameOff1 = "custom_choose_fun_key_bg_off_" + keyBgStyle;
        String nameOn2 = "custom_choose_space_key_bg_on_" + keyBgStyle;
        String nameOff2 = "custom_choose_space_key_bg_off_" + keyBgStyle;

        StateListDrawable background = null;

        if (!"".equals(nameOn)) {
            // getIdentifier returns 0 for a name with no drawable in this package. Only the common
            // pair is checked before all six are loaded, so the function and space drawables for
            // the same style must exist alongside it.
            int resIDPressOn = mContext.getResources().getIdentifier(nameOn,
                    "drawable", "com.vellaria.simplekeyboard");
            int resIDPressOff = mContext.getResources().getIdentifier(nameOff,
                    "drawable", "com.vellaria.simplekeyboard");

            int resIDPressOn1 = mContext.getResources().getIdentifier(nameOn1,
                    "drawable", "com.vellaria.simplekeyboard");
            int resIDPressOff1 = mContext.getResources().getIdentifier(nameOff1,
                    "drawable", "com.vellaria.simplekeyboard");

            int resIDPressOn2 = mContext.getResources().getIdentifier(nameOn2,
                    "drawable", "com.vellaria.simplekeyboard");
            int resIDPressOff2 = mContext.getResources().getIdentifier(nameOff2,
                    "drawable", "com.vellaria.simplekeyboard");

            if (resIDPressOn != 0 && resIDPressOff != 0) {
                m_key_back_drawablePressOn = mContext.getResources()
                        .getDrawable(resIDPressOn);
                m_key_back_drawablePressOff = mContext.getResources()
                        .getDrawable(resIDPressOff);

                m_key_back_drawablePressOn1 = mContext.getResources()
                        .getDrawable(resIDPressOn1);
                m_key_back_drawablePressOff1 = mContext.getResources()
                        .getDrawable(resIDPressOff1);

                m_key_back_drawablePressOn2 = mContext.getResources()
                        .getDrawable(resIDPressOn2);
                m_key_back_drawablePressOff2 = mContext.getResources()
                        .getDrawable(resIDPressOff2);

            }

            if (m_key_back_drawablePressOn != null
                    && m_key_back_drawablePressOff != null) {

                // bgMode 1 blurs only the common key pair, with a fixed 9.5 radius; the function
                // and space drawables stay as loaded. An exception or OutOfMemoryError is printed,
                // and any drawable not yet replaced keeps its unblurred form.
                switch (bgMode) {

                    case 1:
                        try {
                            Bitmap pressedOn = BitmapUtils
                                    .toBitmap(m_key_back_drawablePressOn);
                            Bitmap pressedOff = BitmapUtils
                                    .toBitmap(m_key_back_drawablePressOff);
                            m_key_back_drawablePressOn = BitmapUtils
                                    .toBlurredDrawable(pressedOn, mContext, 9.5f);
                            m_key_back_drawablePressOff = BitmapUtils
                                    .toBlurredDrawable(pressedOff, mContext, 9.5f);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError o) {
                            o.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

                // StateListDrawable uses the first entry whose states all match, so specific
                // combinations must come before general ones, and the empty state set must stay
                // last as the catch-all.
                switch (keyType) {
                    case 0:
                        // common key
                        background = new StateListDrawable();

                        // Noteworthy: the more specific, the more to the top.
                        // For example, "state_checkable" and state_checked "
                        // should be located before "state_checkable".

                        // pressed
                        background
                                .addState(new int[]{attr.state_active,
                                        attr.state_pressed},
                                        m_key_back_drawablePressOn);

                        background.addState(new int[]{attr.state_active},
                                m_key_back_drawablePressOff);

                        background.addState(new int[]{

                                attr.state_checkable, attr.state_checked,
                                attr.state_pressed}, m_key_back_drawablePressOn);

                        background.addState(new int[]{attr.state_checkable,
                                attr.state_pressed}, m_key_back_drawablePressOff);

                        background.addState(new int[]{

                                attr.state_checkable, attr.state_checked},
                                m_key_back_drawablePressOn);

                        background.addState(
                                new int[]{attr.state_checkable},
                                m_key_back_drawablePressOff);
                        background.addState(new int[]{attr.state_empty},
                                mContext.getResources().getDrawable(
                                        android.R.color.transparent));

                        // A plain pressed entry follows the checkable ones, and the empty set then
                        // serves as the default for any state not matched above.
                        background.addState(new int[]{attr.state_pressed},
                                m_key_back_drawablePressOn);
                        background.addState(new int[]{},
                                m_key_back_drawablePressOff);

                        break;
                    case 1:
                        // function key
                        background = new StateListDrawable();

                        // pressed
                        background.addState(new int[]{attr.state_pressed},
                                m_key_back_drawablePressOn1);

                        // The empty state set makes the off drawable the default for a function
                        // key that is not pressed.
                        background.addState(new int[]{},
                                m_key_back_drawablePressOff1);

                        break;
                    case 2:
                        // space key
                        background = new StateListDrawable();

                        // pressed
                        background.addState(new int[]{attr.state_pressed},
                                m_key_back_drawablePressOn2);

                        background.addState(new int[]{},
                                m_key_back_drawablePressOff2);

                        break;
                    default:
                        break;
                }

            }
        }

        return background;
    }
    /**
     * Only opens the preview when the normalised current theme id equals the item's id, which must
     * parse as an int. A null or white font color (compared case-insensitively, so "#ffffff"
     * counts) applies at once; any other color first requests the theme's resources when a network
     * is available.
     */
    public static void applyThemeFromSettings(Context context,final ThemeDetailEntity item,Handler handler) {
        //check current theme
        int currentThemeId = ApkResourceManager.normalizeThemeId(BuiltinTheme.getCurrentThemeId(context));
        if(currentThemeId == Integer.parseInt(item.getThemeId())){
            KeyboardThemeHelper.openPreview(App.getInstance(), 0, 0);
            return;
        }

        if ("#FFFFFF".equalsIgnoreCase(item.getThemeFontColor())
                || item.getThemeFontColor() == null) {
            applyThemeSettings(item);

            refreshTheme(item);
        }else {

            //test the network
            if (NetworkUtils.isNetworkAvailable(context) ) {

                // onApplyRequested runs the full apply, with unzipping and the key color;
                // onCancelRequested applies the theme with keyColor cleared.
                SkinActionListener skinActionListener = new SkinActionListener() {
                    @Override
                    public void onApplyRequested() {
                        applyThemeAndRefresh(item);
                    }

                    @Override
                    public void onCancelRequested() {
                        applyThemeWithoutAlpha(item);
                    }

                };

                ResourceDownloader resourceDownloader = new ResourceDownloader();
                resourceDownloader.downloadResource(item.getThemeTypeFour(),item.getThemeExplain(),skinActionListener, 0);
            } else {
                // No network: apply without the key color
                applyThemeWithoutAlpha(item);
            }
        }
    }

    /**
     * DIY flow: when neither the common settings nor the keyboard color changed, only the preview
     * opens. A null or exactly "#FFFFFF" color, or an unchanged keyboard color, applies directly.
     * This comparison is case-sensitive, unlike the one in applyThemeFromSettings.
     */
    public static void applyDiySkin(Context context, final TemplateSkinEntity entity,Handler handler){
        if (!entity.isCommonChanged()
                && !entity.isKeyboardColorChanged()) {
            KeyboardThemeHelper.openPreview(context,0,0);
            return;
        }

        if ("#FFFFFF".equals(entity.getThemeFontColor())
                || entity.getThemeFontColor() == null
                || !entity.isKeyboardColorChanged()) {
            applyDiySettings(entity);
            refreshKeyboardSkin(entity);
        }else {
            //test the network
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Both listener outcomes end in refreshKeyboardSkin; they differ only in unzipping
                // resources and in keeping the key color or clearing it.
                SkinActionListener skinActionListener = new SkinActionListener() {
                    @Override
                    public void onApplyRequested() {
                        applyDiySkinFull(entity);
                    }

                    @Override
                    public void onCancelRequested() {
                        applyDiySkinResetColor(entity);
                    }

                };
                ResourceDownloader resourceDownloader = new ResourceDownloader();
                resourceDownloader.downloadResource(entity.getThemeResources(),entity.getThemeExplain(),skinActionListener, 0);
            } else {
                // No network: apply without the key color
                applyDiySkinResetColor(entity);
            }
        }
    }

    /**
     * Variant of applyDiySkin that ends in refreshKeyboardSkinWithIme, toggling the soft input
     * instead of opening the preview, and that still applies the entity when nothing changed. Its
     * download condition is the exact negation of applyDiySkin's direct-apply condition, so both
     * send the same entities to download.
     */
    public static void applyDiySkinAlt(Context context, final TemplateSkinEntity entity, Handler handler) {
        if (!entity.isCommonChanged() && !entity.isKeyboardColorChanged()) {
            applyDiySettings(entity);
            refreshKeyboardSkinWithIme(entity);
            return;
        }
        if (!"#FFFFFF".equals(entity.getThemeFontColor())
                && entity.getThemeFontColor() != null
                && entity.isKeyboardColorChanged()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                SkinActionListener listener = new SkinActionListener() {
                    @Override public void onApplyRequested() {
                        applyDiySkinFullNoIme(entity);
                    }
                    @Override public void onCancelRequested() {
                        applyDiySkinResetColorNoIme(entity);
                    }
                };
                new ResourceDownloader().downloadResource(
                        entity.getThemeResources(), entity.getThemeExplain(), listener, 0);
            } else {
                applyDiySkinResetColorNoIme(entity);
            }
        } else {
            applyDiySettings(entity);
            refreshKeyboardSkinWithIme(entity);
        }
    }

    /**
     * Resolves the font file as files/fonts/<font style>.ttf. When the file exists, or after a
     * successful download, the item's third type field is pointed at it, so applyThemeSettings
     * copies the path into fontPath. Without a network, the theme applies with whatever path the
     * item already had.
     */
    public static void applyFontTheme(final ThemeDetailEntity item, final Handler handler) {
        File fontFile = new File(App.getInstance().getFilesDir() + "/fonts", item.getThemeFontStyle() + ".ttf");
        if (fontFile.exists()) {
            if (!fontFile.getAbsolutePath().equals(item.getThemeTypeThree())) {
                item.setThemeTypeThree(fontFile.getAbsolutePath());
            }
            applyThemeFromSettings(App.getInstance(), item, null);
        } else if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
            String themeTypeThree = item.getThemeTypeThree();
            // When the item has no path, a fixed download location built from the font style is
            // used.
            if (themeTypeThree == null) {
                themeTypeThree = "http://cdn.dl.example/img/WallpaperKeyboard/themes/fonts/" + item.getThemeFontStyle() + ".ttf";
            }
            // The handler receives message 5 with an Integer percent while downloading, and
            // message 6 when progress reaches 100 or the download fails. Every outcome ends in
            // applyThemeFromSettings.
            AsyncHttp.get(themeTypeThree, null, new FileAsyncHttpResponseHandler(fontFile) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    // What was written is no font. The download ends, and the theme is applied
                    // with the default font.
                    file.delete();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(6));
                    }
                    KeyboardThemeHelper.applyThemeFromSettings(App.getInstance(), item, null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    // The saved file's path replaces the item's value, so fontPath ends up
                    // pointing at the local file.
                    if (!file.getAbsolutePath().equals(item.getThemeTypeThree())) {
                        item.setThemeTypeThree(file.getAbsolutePath());
                    }
                    KeyboardThemeHelper.applyThemeFromSettings(App.getInstance(), item, null);
                }

                @Override
                public void onProgress(long current, long total) {
                    super.onProgress(current, total);
                    if (handler != null) {
                        // The percent is computed with double division before truncation: 512 of
                        // 2048 bytes gives 25, 2047 of 2048 gives 99, and only a complete download
                        // reaches 100.
                        int progress = (int) ((double) current / total * 100.0d);
                        handler.sendMessage(handler.obtainMessage(5, Integer.valueOf(progress)));
                        if (progress == 100) {
                            handler.sendMessage(handler.obtainMessage(6));
                        }
                    }
                }
            });
        } else {
            // No network: apply with the default font
            applyThemeFromSettings(App.getInstance(), item, null);
        }
    }

    /**
     * Callers here often pass the application context, and starting an activity from a
     * non-activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openPreview(Context context, int action, int extra) {
        Intent intent = new Intent(context, PreviewKeyboardActivity.class);
        intent.putExtra(toggleActionKey, action);
        intent.putExtra(toggleExtraKey, extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras and flag as openPreview but starts the after-background preview
     * activity.
     */
    public static void openPreviewAfterBg(Context context, int action, int extra) {
        Intent intent = new Intent(context, PreviewKeyboardAfterGetBgActivity.class);
        intent.putExtra(toggleActionKey, action);
        intent.putExtra(toggleExtraKey, extra);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Full DIY apply: extracts resource.zip, copies the entity into the fields and refreshes,
     * ending with a preview.
     */
    public static void applyDiySkinFull(TemplateSkinEntity templateSkinEntity) {

        unzipSkinResources();

        applyDiySettings(templateSkinEntity);

        refreshKeyboardSkin(templateSkinEntity);
    }

    /**
     * Same as applyDiySkinFull but refreshes through refreshKeyboardSkinWithIme, which toggles the
     * soft input instead of opening the preview.
     */
    public static void applyDiySkinFullNoIme(TemplateSkinEntity entity) {
        unzipSkinResources();
        applyDiySettings(entity);
        refreshKeyboardSkinWithIme(entity);
    }

    /**
     * DIY apply without the key color: keyColor is cleared after applyDiySettings, so the entity's
     * color is discarded.
     */
    public static void applyDiySkinResetColor(TemplateSkinEntity entity){
        applyDiySettings(entity);
        keyColor = 0;
        refreshKeyboardSkin(entity);
    }

    public static void applyDiySkinResetColorNoIme(TemplateSkinEntity entity) {
        applyDiySettings(entity);
        keyColor = 0;
        refreshKeyboardSkinWithIme(entity);
    }

    /**
     * Applies the DIY settings as given, without extracting resources, and refreshes with a
     * preview.
     */
    public static void applyDiySkinPlain(TemplateSkinEntity entity){
        applyDiySettings(entity);
        refreshKeyboardSkin(entity);
    }

    /**
     * Like applyDiySkinPlain, but forces spaceStyle to 0 before the refresh.
     */
    public static void applyDiySkinResetSpace(TemplateSkinEntity templateSkinEntity){
        applyDiySettings(templateSkinEntity);
        spaceStyle = 0;
        refreshKeyboardSkin(templateSkinEntity);
    }

    /**
     * Runs the same reset, store, refresh and broadcast sequence as refreshKeyboardSkin, but ends
     * with a soft input toggle instead of a preview.
     */
    public static void refreshKeyboardSkinWithIme(TemplateSkinEntity entity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        File backupFile = new File(App.getInstance().getFilesDir(), "skin_backup.png");
        File appFile = new File(App.getInstance().getFilesDir(), "skin.png");
        ThemeFileHelper.copyFileChannel(backupFile, appFile);
        prefs.edit().putString("diy_background_path", "").apply();
        BuiltinTheme.setTheme(entity.getThemeId(), prefs);
        ContentViewManager.getInstance().clear();
        KeyboardHelper.refreshKeyboard();
        ApkResourceManager.getInstance().releaseResourceUtil();
        App.getInstance().sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));
        InputMethodManager imm = (InputMethodManager) App.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows or hides the soft keyboard depending on its current state, with no
        // show flags and HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // Change flags are cleared last, so a later applyDiySkin with the same entity sees nothing
        // changed and only opens the preview.
        entity.resetChangeFlags();
    }

    /**
     * Shared end step of the DIY paths that open a preview. It follows the same sequence as
     * refreshTheme's rebuild branch but always rebuilds without comparing theme ids, then clears
     * the entity's change flags before the preview starts.
     */
    private static void refreshKeyboardSkin(TemplateSkinEntity entity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        File backupFile = new File(App.getInstance().getFilesDir(), "skin_backup.png");
        File appFile = new File(App.getInstance().getFilesDir(), "skin.png");
        ThemeFileHelper.copyFileChannel(backupFile, appFile);
        prefs.edit().putString("diy_background_path", "").apply();

        BuiltinTheme.setTheme(entity.getThemeId(), prefs);
        ContentViewManager.getInstance().clear();
        KeyboardHelper.refreshKeyboard();
        ApkResourceManager.getInstance().releaseResourceUtil();
        App.getInstance().sendBroadcast(new Intent("com.vellaria.simplekeyboard.update.theme.action"));
        entity.resetChangeFlags();
        KeyboardThemeHelper.openPreview(App.getInstance(), 0, 0);
    }

}
