/*
 * Application entry point that, only in the process whose name equals the package name, stores
 * itself as the static instance and then starts crash reporting, image loading, the ad
 * configuration and app-event logging, in that order. Other processes of the app return right
 * after the superclass setup, so getInstance stays null there. A statically shared single-thread
 * executor with an unbounded queue runs submitted background tasks one at a time in submission
 * order.
 */
package com.vellaria.simplekeyboard;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.vellaria.ad.manager.AdSdk;
import com.vellaria.ad.manager.AdSettings;
import com.vellaria.ad.util.ExpiringCache;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class App extends MultiDexApplication {

    private static App instance;

    /**
     * One core thread, one maximum thread and an unbounded deque, so the pool never grows past one
     * thread; the 10-second keep-alive only applies to threads above the core size.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1,
            1, 10L, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());


    @Override
    public void onCreate() {
        super.onCreate();

        // only initialize in the app's main process
        if (!isMainProcess()) {
            return;
        }
        // Set only after the process check, so code running in a secondary process gets null from
        // getInstance.
        instance = this;

        // Any exception is printed and swallowed, which stops the remaining steps but not app
        // startup; for example, if Fresco.initialize throws, initAds and activateApp are skipped.
        try{
            Fabric.with(this, new Crashlytics());

            Fresco.initialize(this);

            initAds();

            AppEventsLogger.activateApp(this);


        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initAds() {
        // Ad IDs come from string resources, and cached ad entries expire after one minute.
        AdSettings settings = new AdSettings.Builder()
                .setContext(this).setAdmobAppId(getString(R.string.admob_app_id))
                .setFacebookInterstitialId(getString(R.string.facebook_interstitial))
                .setAdmobInterstitialId(getString(R.string.admob_interstitial))
                .setCache(new ExpiringCache<String>(1L, TimeUnit.MINUTES))
                .setDebug(false)
                .build();

        AdSdk.applyAdsConfig(settings);
    }

    private boolean isMainProcess() {

        ActivityManager actManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = actManager.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        try {
            // The current pid must match and the name must equal the package name exactly, so a
            // process named with a suffix returns false; a failure here, such as a null process
            // list, is caught and also returns false.
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.pid == myPid && "com.vellaria.simplekeyboard".equals(procInfo.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static App getInstance() {
        return instance;
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
