// Stand-in for CrashlyticsCore (com.crashlytics.android.core), which is not served: it records the
// messages and exceptions that it is given in the log, and sends nothing.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";
    private static final CrashlyticsCore INSTANCE = new CrashlyticsCore();

    public static CrashlyticsCore getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
