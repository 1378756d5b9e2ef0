package com.vellaria.simplekeyboard.theme.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.skin.drawable.SkinDrawableNames;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;

/**
 * The resources of an installed theme package, looked up by name, or by the slot numbers that
 * the keyboard's views use (slotName maps each slot to a resource name).
 */
public class APKRescourceUtil {

    private Context themeContext;
    private Resources resources;
    private final String packageName;

    public APKRescourceUtil(Context themeContext) {
        this.themeContext = themeContext;
        this.packageName = themeContext.getPackageName();
        try {
            this.resources = App.getInstance().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            this.resources = themeContext.getResources();
        }
    }

    /**
     * The theme package's meta-data "foto_theme_id".
     */
    public String getThemeId() throws Exception {
        return ThemeFileHelper.getThemeMetaData(themeContext, "foto_theme_id");
    }

    public String getPackageName() {
        return packageName;
    }

    public void release() {
        themeContext = null;
        resources = null;
    }

    private static String slotName(int slot) {
        switch (slot) {
            case 5: return SkinDrawableNames.closeCandidateIcon;
            case 6: return SkinDrawableNames.keyboardDeleteIcon;
            case 10: return SkinDrawableNames.keyboardBackground;
            case 11: return SkinDrawableNames.funMenuIcon;
            case 12: return SkinDrawableNames.funLineVertical;
            case 13: return SkinDrawableNames.funSmileSelectIcon;
            case 14: return SkinDrawableNames.funSmileNormalIcon;
            case 15: return SkinDrawableNames.funFaceNormalIcon;
            case 16: return SkinDrawableNames.funFaceSelectIcon;
            case 17: return SkinDrawableNames.funHeartSelectIcon;
            case 18: return SkinDrawableNames.funHeartNormalIcon;
            case 19: return "fun_pic_select_icon";
            case 20: return "fun_pic_normal_icon";
            case 24: return "close_candidate_select_icon";
            case 32: return "setting_index_theme";
            case 33: return "setting_index_language";
            case 34: return "setting_index_rate";
            case 35: return "setting_index_setting";
            case 36: return "setting_index_theme_back";
            case 38: return "fun_clipboard_normal_icon";
            default: return null;
        }
    }

    private int getIdentifier(String name, String type) {
        if (resources == null || name == null) {
            return 0;
        }
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * The id of the package's drawable for this slot, 0 for none.
     */
    public int getThemeResourceId(int slot) {
        return getIdentifier(slotName(slot), "drawable");
    }

    public Drawable getDrawableById(int slot) {
        int id = getThemeResourceId(slot);
        return id == 0 ? null : resources.getDrawable(id);
    }

    public Drawable getDrawableByName(String name) {
        int id = getIdentifier(name, "drawable");
        return id == 0 ? null : resources.getDrawable(id);
    }

    /**
     * The value of the package's colour of this name, 0 for none.
     */
    public int getColorByName(String name) {
        int id = getIdentifier(name, "color");
        return id == 0 ? 0 : resources.getColor(id);
    }

    /**
     * The package's key background when it is a state list, else null.
     */
    public StateListDrawable getStateListDrawable() {
        Drawable drawable = getDrawableByName(SkinDrawableNames.keyBackground);
        return drawable instanceof StateListDrawable ? (StateListDrawable) drawable : null;
    }

    /**
     * The package's preview of its theme, shown in the theme lists.
     */
    public Drawable getPlaceholderDrawable() {
        return getDrawableByName("theme_preview");
    }
}
