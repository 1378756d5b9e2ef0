/*
 * Static helpers used by the ad code, each reading one platform service or display metric per call
 * and keeping no state. They convert between dp, sp and pixels using the current display density,
 * check network and screen state through system services, test whether a package is installed, and
 * turn Mobile Ads load error codes into short names.
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.google.android.gms.ads.AdRequest;

public class AdUtils {
    /**
     * Pixels as reported by the display metrics of the given context, widened to float.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Adding 0.5 before a caller's int cast rounds to nearest: 10 dp at density 2.0 gives 20.5,
     * cast to 20; at density 1.5, 3 dp gives 5.0.
     */
    public static float dpToPx(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }


    public static float pxToDp(Resources resources, float px) {
        return px / resources.getDisplayMetrics().density + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        // Uses scaledDensity so the user's font scale is included, and adds no rounding term.
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * A connecting network counts as connected; any failure, including a missing service, reports
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Only the throw matters: NameNotFoundException means no such package, and
            // GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept.
            packageManager.getApplicationInfo("com.facebook.katana", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String errorCodeName(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internal_error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalid_request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "network_error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "no_fill";
            default:
                // Unknown codes fall back to their decimal text, so 7 becomes "7".
                return errorCode + "";
        }
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // isInteractive exists from API 20 on; older devices use isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Exception e){
            e.printStackTrace();
            // A failed lookup is treated as screen on.
            return true;
        }

    }
}
