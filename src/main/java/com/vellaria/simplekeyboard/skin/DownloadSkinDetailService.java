/*
 * Runs as a background service that downloads the detail config of every custom theme listed in
 * the local theme config, at most once every twenty minutes. Each config is stored under a
 * per-theme name. A receiver for the minute tick, time changes and time zone changes drives the
 * timing: on each broadcast it compares the current time with the last run. The receiver is
 * registered once, from onCreate or onStartCommand, which also runs a first check at once, and it
 * is unregistered in onDestroy.
 */
package com.vellaria.simplekeyboard.skin;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vellaria.simplekeyboard.e.AsyncHttp;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;
import com.vellaria.simplekeyboard.utils.AppPreferences;
import com.vellaria.simplekeyboard.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class DownloadSkinDetailService extends Service {

    private static final long UPDATE_INTERVAL_MS = 1000 * 60 * 20; // 20 minute

    private UpdateIntervalTimeReceiver timeReceiver;

    /**
     * Guards against registering a second receiver, since onStartCommand runs on every start
     * request.
     */
    private boolean receiverRegistered = false;

    /**
     * This is zero until the first run, so the first check always fires.
     */
    private long lastCheckTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerTimeReceiver();
        Log.i("ddd","onCreate");
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerTimeReceiver();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only a registered receiver is unregistered; unregistering an unknown receiver throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(timeReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        Log.i("ddd", "onDestroy");
    }


    private void registerTimeReceiver() {
        if (!receiverRegistered) {
            // The check runs before registration, so a download starts at once rather than on the
            // next minute tick.
            checkUpdateInterval();
            timeReceiver = new UpdateIntervalTimeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(timeReceiver, filter);
            receiverRegistered = true;
        }
    }

    public class UpdateIntervalTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkUpdateInterval();
        }
    }

    private void checkUpdateInterval() {
        long now = System.currentTimeMillis();
        // The test is strictly greater than 1,200,000 ms (1000 * 60 * 20). A tick 19 minutes after
        // a run does nothing, and one 21 minutes after runs again. If the clock is set backwards
        // the difference goes negative, so nothing runs until the clock passes the old run time
        // plus 20 minutes.
        if (now - lastCheckTime > UPDATE_INTERVAL_MS) {
            onUpdateIntervalElapsed();
            // This is set only when a run happens, so the interval counts from the last run, not
            // from the last tick.
            lastCheckTime = now;
        }
    }

    private void onUpdateIntervalElapsed() {
        downloadThemeSkins();
    }

    private void downloadThemeSkins() {
        String jsonStr = ThemeFileHelper.readConfig(this, "keyboard_theme_config");
        ArrayList<GroupThemeItem> groupTheme = ThemeFileHelper.parseThemeGroups(jsonStr);

        if (groupTheme != null && groupTheme.size() > 0) {
            for (GroupThemeItem groupThemeItem : groupTheme) {
                // Every elapsed interval requests every item again, whether or not it was
                // downloaded before.
                for (CustomThemeItem item : groupThemeItem.getCustomThemeItems()) {
                    downloadSkin(item.getDownloadUrl(), item );
                }
            }
        }
    }

    private void downloadSkin(String url, final CustomThemeItem item) {

        // Items without a URL are skipped.
        if (url == null) return;

        Log.i("ddd", "url=" + url);

        // Without a network nothing is requested, and nothing is tried again until the next
        // elapsed interval.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AsyncHttp.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, final byte[] bytes) {
                    // The save runs on a new thread, so the file write stays off the thread that
                    // delivers the response.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            saveSkinConfig(bytes,item);
                        }
                    }.start();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        }
    }

    private void saveSkinConfig(byte[] bytes,CustomThemeItem item) {

        // The body is decoded with the platform default charset.
        String json = new String(bytes, Charset.defaultCharset());
        // For example, theme ID 42 is saved as theme_config_new_app_42, and the flag below is
        // keyed by the string "42".
        String configName = "theme_config_new_app_" + item.getThemeId();
        if("".equals(configName)){
            return;
        }
        ThemeFileHelper.saveJsonToInternal(configName, json);
        // The downloaded flag is set only after the save call returns.
        AppPreferences.setSkinDetailHasDownload(String.valueOf(item.getThemeId()), true);
    }
}
