package com.vellaria.simplekeyboard;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Shadows;

/**
 * The app as the tests start it (robolectric.properties), with the two parts of a device's start
 * that Robolectric leaves out: the package install gives the app its native library folder, which
 * SoLoader reads in Fresco.initialize and loads Fresco's libraries from (here the build's folder of
 * native stand-ins, java.library.path), and the manifest's content providers (facebook-core's
 * FacebookInitProvider) are created before App.onCreate runs.
 */
public class RobolectricApp extends App {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ApplicationInfo info = base.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = System.getProperty("java.library.path");
        }
    }

    @Override
    public void onCreate() {
        // A device without Google Play services: facebook-core asks for its advertising-id service
        // at each start and would wait for good for a binding that Robolectric never connects.
        Shadows.shadowOf(this).declareActionUnbindable(
                "com.google.android.gms.ads.identifier.service.START");
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                ((ContentProvider) Class.forName(provider.name).newInstance()).attachInfo(this, provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
