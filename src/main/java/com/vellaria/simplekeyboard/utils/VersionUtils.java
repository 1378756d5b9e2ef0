package com.vellaria.simplekeyboard.utils;

import android.content.Context;

import com.vellaria.simplekeyboard.App;

public class VersionUtils {

    /**
     * The installed app's version code from the package manager, 0 when it can't be read.
     */
    public static int getVersionCode() {
        Context context = App.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
