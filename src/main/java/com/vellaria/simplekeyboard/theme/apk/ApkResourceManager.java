/*
 * Holds the active APK theme's resource accessor as shared state and exposes static helpers that
 * pull drawables, colors and resource ids from it. Each helper returns null or 0 while no accessor
 * is set, and the view setters then fall back to the app's own resource id. setResourceUtil also
 * records the active theme in AppPreferences, and releaseResourceUtil frees the accessor and
 * clears the stored package name.
 */
package com.vellaria.simplekeyboard.theme.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.vellaria.simplekeyboard.utils.AppPreferences;

public class ApkResourceManager {

    /**
     * Theme ids at or above this value belong to APK themes, and ThemeDataManager lists only
     * built-ins below it.
     */
    public static final int APK_THEME_ID_BASE = 100000;

    /**
     * Null means no APK theme is active.
     */
    private APKRescourceUtil resourceUtil = null;

    /**
     * When the number has more than four digits, keeps the first digit and zeroes the next three.
     * Example: 123456 becomes "100056", which parses to 100056. 1234 stays 1234.
     */
    public static int normalizeThemeId(int themeId) {
        StringBuffer originalTheme = new StringBuffer(String.valueOf(themeId));
        if (originalTheme.length() > 4) {
            originalTheme.replace(1, 4, "000");
        }
        return Integer.parseInt(originalTheme.toString());
    }

    /**
     * Looks in this app's own package, not in a theme APK. A name that isn't found gives id 0 and
     * so null, and any exception also ends in null.
     */
    public static Drawable getDrawableByName(Context context, String drawableName) {
        if (context == null || drawableName == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources themeResource = pm.getResourcesForApplication(context.getPackageName());
            int id = themeResource.getIdentifier(drawableName, "drawable", context.getPackageName());
            if (id != 0) {
                return themeResource.getDrawable(id);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ApkResourceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public APKRescourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * Stores the accessor first, so the getInstance().getResourceUtil() call below sees it. For a
     * non-null accessor, saves its theme id as the keyboard layout ("0" if reading the id throws)
     * and its package as the current theme package, and clears the DIY background path. Passing
     * null only clears the field and leaves preferences alone.
     */
    public void setResourceUtil(APKRescourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;

        if (null != resourceUtil){
            String themeID = "0";
            try {
                themeID = getInstance().getResourceUtil().getThemeId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppPreferences.setKeyboardLayout(themeID);
            AppPreferences.setCurrentThemePackageName(resourceUtil.getPackageName());
            AppPreferences.setDiyBackgroundPath("");
        }
    }


    /**
     * The package-name preference is cleared even when no accessor was set.
     */
    public void releaseResourceUtil() {
        if (resourceUtil != null) {
            resourceUtil.release();
            resourceUtil = null;
        }
        AppPreferences.setCurrentThemePackageName("");
    }

    /**
     * slot is passed straight to the accessor's getDrawableById.
     */
    public static Drawable getDrawable(int slot) {
        APKRescourceUtil rescourceUtil = getInstance().getResourceUtil();
        if (rescourceUtil == null) return null;
        return rescourceUtil.getDrawableById(slot);
    }

    public static StateListDrawable getStateListDrawable() {
        APKRescourceUtil rescourceUtil = getInstance().getResourceUtil();
        if (rescourceUtil == null) return null;
        return rescourceUtil.getStateListDrawable();
    }

    /**
     * The setters differ only in their target: a non-null theme drawable wins, otherwise resId is
     * used, so themes that lack a slot still show the default.
     */
    public static void setButtonImageFromTheme(ImageButton button, int resId, int slot) {
        Drawable drawable = getDrawable(slot);
        if (drawable == null) {
            button.setImageResource(resId);
        } else {
            button.setImageDrawable(drawable);
        }
    }

    /**
     * Same fallback, for a drawable the caller already fetched.
     */
    public static void setButtonImageWithFallback(ImageButton button, int resId, Drawable drawable) {
        if (drawable == null) {
            button.setImageResource(resId);
        } else {
            button.setImageDrawable(drawable);
        }
    }


    /**
     * Sets the background, not the image.
     */
    public static void setButtonBackgroundFromTheme(ImageButton button, int resId, int slot) {
        Drawable drawable = getDrawable(slot);
        if (drawable == null) {
            button.setBackgroundResource(resId);
        } else {
            button.setBackgroundDrawable(drawable);
        }
    }

    public static void setImageViewFromTheme(ImageView imageView, int resId, int slot) {
        Drawable drawable = getDrawable(slot);
        if (drawable == null) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setImageViewWithFallback(ImageView imageView, int resId, Drawable drawable) {
        if (drawable == null) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }


    public static Drawable getThemeDrawable(String name) {
        APKRescourceUtil rescourceUtil = getInstance().getResourceUtil();
        if (rescourceUtil == null) return null;
        return rescourceUtil.getDrawableByName(name);
    }

    /**
     * Returns 0 with no active theme, which a caller can't tell apart from a color whose value is
     * 0.
     */
    public static int getThemeColor(String name) {
        APKRescourceUtil rescourceUtil = getInstance().getResourceUtil();
        if (rescourceUtil == null) return 0;
        return rescourceUtil.getColorByName(name);
    }

    public static int getThemeResourceId(int slot) {
        APKRescourceUtil rescourceUtil = getInstance().getResourceUtil();
        if (rescourceUtil == null) return 0;
        return rescourceUtil.getThemeResourceId(slot);
    }

    private static class SingletonHolder {
        public static final ApkResourceManager INSTANCE = new ApkResourceManager();
    }

}
