/*
 * Tracks installed theme packages, meaning those whose names start with APP_PACKAGE_NAME, in an
 * in-memory list fed by package events and addPackage. When the package of the active theme is
 * removed, it drops the APK theme and resets the keyboard layout to "0".
 */
package com.vellaria.simplekeyboard.theme.apk;

import android.content.Intent;
import android.text.TextUtils;

import com.vellaria.simplekeyboard.theme.ThemeConstants;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import java.util.ArrayList;

/**
 * To manager the packages changed
 */

public class ThemePackageMonitor implements PackageChangeListener {

    /**
     * Created on the first getInstance call.
     */
    private static ThemePackageMonitor instance;
    private ArrayList<String> installedPackages = new ArrayList<>();

    public static ThemePackageMonitor getInstance() {
        if (instance == null) {
            instance = new ThemePackageMonitor();
        }
        return instance;
    }

    @Override
    public void onPackageChanged(String action, String packageName) {
        // Adds only names with the theme prefix, and never adds the same name twice.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (packageName!=null && packageName.startsWith(ThemeConstants.APP_PACKAGE_NAME)
                    && !installedPackages.contains(packageName)) {
                installedPackages.add(packageName);
            }
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Removal runs for any name, prefixed or not, and removing a name that isn't in the
            // list changes nothing.
            installedPackages.remove(packageName);
            if (packageName!=null && packageName.startsWith(ThemeConstants.APP_PACKAGE_NAME)
                    && packageName.equals(AppPreferences.getCurrentThemePackageName())) {
                ApkResourceManager.getInstance().setResourceUtil(null);
                AppPreferences.setKeyboardLayout("0");
            }
        }
    }

    /**
     * Unlike package events, this doesn't check the prefix; it skips only null, empty and already
     * listed names.
     */
    public void addPackage(String themePackage) {
        if (!TextUtils.isEmpty(themePackage)) {
            if (!installedPackages.contains(themePackage)) {
                installedPackages.add(themePackage);
            }
        }
    }

    /**
     * Returns null, not an empty list, when nothing is tracked. Otherwise it returns a shallow
     * copy, so callers can't change the tracked list.
     */
    public ArrayList<String> getInstalledPackages() {
        if (installedPackages.size() == 0) {
            return null;
        }
        return (ArrayList<String>) installedPackages.clone();
    }

}
