/*
 * Opens ThemeDetailActivity for a theme, passing a big-preview path and a download address inside
 * a Bundle, and ignores taps that come within 500 ms of the last one it accepted.
 */
package com.vellaria.simplekeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.ui.ThemeDetailActivity;

public class ThemeDetailLauncher {
    private static final String LOG_TAG = "ThemeDetailLauncher";
    public static long lastClickTime;

    public static void openThemeDetail(Context context, CustomThemeItem theme) {


        // isRapidClick records the time before the null checks below, so a tap that returns early
        // still blocks taps for the next 500 ms.
        if (isRapidClick()) {//防止连续点击
            return;
        }

        Bundle bundle = new Bundle();

        String photoPath = theme.getPreviewPhotoPath();
        String bigPreviewPath = null;

        if (photoPath == null) {
            return;
        }
        // Every occurrence of "photo" is replaced, for example a/photo/x.png becomes
        // a/bigPreview/x.png.
        bigPreviewPath = photoPath.replace("photo", "bigPreview");
        bundle.putString(AppConstants.THEME_BIG_IMAGE_URL, bigPreviewPath);

        String downloadUrl = theme.getDownloadUrl();
        if (downloadUrl == null) {
            return;
        }
        bundle.putString(AppConstants.THEME_DOWNLOAD_URL, downloadUrl);


        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra(AppConstants.BUNDLE_DATA_NAME, bundle);
        context.startActivity(intent);

    }

    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();

        long elapsed = now - lastClickTime;

        // A rapid tap does not move lastClickTime, so for taps 300 ms apart, 0 passes, 300 is
        // blocked and 600 passes. An elapsed time of 0 or less, such as two taps in the same
        // millisecond or a clock set back, counts as not rapid.
        if (0 < elapsed&& elapsed < 500) {
            return true;

        }
        lastClickTime = now;

        return false;
    }
}
