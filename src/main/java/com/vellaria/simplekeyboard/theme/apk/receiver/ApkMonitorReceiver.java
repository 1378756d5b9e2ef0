/*
 * Listens for package install, removal and self-replacement broadcasts. When a package whose name
 * starts with the theme prefix is added or removed, the action string and package name go to the
 * ThemePackageMonitor singleton. When this app's own package is replaced, the receiver logs the
 * event and kills its own process.
 */
package com.vellaria.simplekeyboard.theme.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vellaria.simplekeyboard.theme.apk.ThemePackageMonitor;
import com.vellaria.simplekeyboard.utils.DebugLog;

public class ApkMonitorReceiver extends BroadcastReceiver {


    private static final String logTag = ApkMonitorReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;

        // The package name comes from the scheme-specific part of the intent's data URI; a missing
        // URI or name is skipped.
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            Uri data = intent.getData();
            if(data != null){
                String packageName = data.getSchemeSpecificPart();
                DebugLog.log(logTag, "install or remove:"+packageName);
                if(packageName != null && packageName.startsWith("com.fotoable.keyboard") ){
                    ThemePackageMonitor.getInstance().onPackageChanged(intent.getAction(), packageName);
                }
            }
        }

        // This check runs apart from the one above, so every intent reaches it; killProcess ends
        // the process at once.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.i(logTag, "My Package has been replaced: " + context.getPackageName());

            // 应用更新后直接杀死自身进程
            int myPid = android.os.Process.myPid();
            Log.i(logTag, "Killing my process: pid=" + myPid);
            android.os.Process.killProcess(myPid);

        }
    }
}
