/*
 * Callback for package install and removal events, given the intent action and package name.
 */
package com.vellaria.simplekeyboard.theme.apk;

/**
 * Package change listener
 */

public interface PackageChangeListener {
    void onPackageChanged(String action, String packageName);
}
