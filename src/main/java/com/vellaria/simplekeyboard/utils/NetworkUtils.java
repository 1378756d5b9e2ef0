package com.vellaria.simplekeyboard.utils;

import android.content.Context;

import com.vellaria.ad.util.AdUtils;

public class NetworkUtils {

    /**
     * Whether the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        return AdUtils.isNetworkConnected(context);
    }
}
