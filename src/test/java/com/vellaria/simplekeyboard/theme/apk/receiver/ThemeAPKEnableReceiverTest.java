/*
 * Tests how a theme package is enabled. Install and removal intents are handed to
 * ApkMonitorReceiver directly, and an enable broadcast names a package and a themeType. An
 * accepted package sets the keyboard layout preference to its theme id meta-data and starts
 * MainActivity or SetupWizardActivity, according to the state given to ImeTestState. Type 1 also
 * loads the package's resources into ApkResourceManager; type 2 loads none, and packages such as
 * org.example.theme are ignored. Removal, or finding the package gone at the next LatinIME start,
 * resets the layout to 0 and drops the loaded resources.
 */
package com.vellaria.simplekeyboard.theme.apk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.SetupWizardActivity;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.apk.ThemePackageMonitor;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeAPKEnableReceiverTest {

    private static final String ACTION = "com.vellaria.simplekeyboard.theme.apk.enable";
    private static final String THEME_PACKAGE = "com.fotoable.keyboard.theme.neon";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The resource holder is a shared instance, so it is released first and each test starts
        // with no loaded package.
        ApkResourceManager.getInstance().releaseResourceUtil();
    }

    /**
     * Installs a theme package with the meta-data "foto_theme_id". Its resources, when it has
     * any, are this app's, found under the names that the theme package gives them.
     */
    private void installThemePackage(String packageName, int themeId, final Map<String, Integer> resources) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("foto_theme_id", themeId);
        shadowOf(app.getPackageManager()).installPackage(info);
        final Resources own = app.getResources();
        // Robolectric looks this Resources up by package name when code asks for the package's
        // resources; it reuses this app's assets and resolves names through the given map.
        ShadowPackageManager.resources.put(packageName, new Resources(own.getAssets(),
                own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                Integer id = resources.get(type + "/" + name);
                // An unknown name gives 0, as getIdentifier does for a missing resource;
                // colorSuggested below takes this path.
                return id == null ? 0 : id;
            }
        });
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main Looper runs the receiver before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * themeType 1 leads the receiver to load the package's resources; type 2 only sets the theme
     * id, as the tests below show.
     */
    private Intent enable(String type, String packageName) {
        return new Intent(ACTION).putExtra("themeType", type)
                .putExtra("themePackageName", packageName).putExtra("themeName", "Neon");
    }

    @Test
    public void resourcePackageIsAppliedAndDroppedWhenRemoved() {
        Map<String, Integer> resources = new HashMap<>();
        resources.put("drawable/keyboardbackground", R.drawable.theme_package_preview);
        resources.put("color/underlineColor", android.R.color.holo_red_dark);
        installThemePackage(THEME_PACKAGE, 10001, resources);
        ImeTestState.set(true, true);

        new ApkMonitorReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + THEME_PACKAGE)));
        assertEquals(Collections.singletonList(THEME_PACKAGE), ThemePackageMonitor.getInstance().getInstalledPackages());

        broadcast(enable("1", THEME_PACKAGE));

        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The layout preference holds the meta-data id 10001 as a string.
        assertEquals("10001", AppPreferences.getKeyboardLayout());
        assertEquals(THEME_PACKAGE, AppPreferences.getCurrentThemePackageName());
        assertNotNull(ApkResourceManager.getDrawable(10));
        assertNull(ApkResourceManager.getDrawable(6));
        // keyboardbackground resolves through the map, underlineColor returns the mapped colour,
        // and the unmapped colorSuggested returns 0.
        assertNotNull(ApkResourceManager.getThemeDrawable("keyboardbackground"));
        assertEquals(app.getResources().getColor(android.R.color.holo_red_dark),
                ApkResourceManager.getThemeColor("underlineColor"));
        assertEquals(0, ApkResourceManager.getThemeColor("colorSuggested"));

        // Robolectric registers the manifest's receivers without their data scheme, so the
        // package broadcasts are handed to the receiver directly.
        new ApkMonitorReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME_PACKAGE)));
        // Removal leaves no package list at all: null, not an empty list.
        assertNull(ThemePackageMonitor.getInstance().getInstalledPackages());

        assertNull(ApkResourceManager.getInstance().getResourceUtil());
        assertNull(ApkResourceManager.getDrawable(10));
        // The layout goes back to 0, the value it holds when no package has been enabled.
        assertEquals("0", AppPreferences.getKeyboardLayout());
    }

    @Test
    public void idOnlyPackageSetsItsThemeIdAfterSetup() {
        installThemePackage(THEME_PACKAGE + ".blue", 10002, new HashMap<String, Integer>());
        // With this state the receiver sends the user to SetupWizardActivity instead of
        // MainActivity, yet still records the theme id.
        ImeTestState.set(false, false);

        broadcast(enable("2", THEME_PACKAGE + ".blue"));

        assertEquals(SetupWizardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10002", AppPreferences.getKeyboardLayout());
        // Type 2 leaves no resources loaded even though the package is installed.
        assertNull(ApkResourceManager.getInstance().getResourceUtil());
    }

    @Test
    public void packagesOutsideThePrefixAreIgnored() {
        installThemePackage("org.example.theme", 10003, new HashMap<String, Integer>());
        ImeTestState.set(true, true);
        broadcast(enable("2", "org.example.theme"));
        // No activity starts, and the layout keeps its default of 0.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("0", AppPreferences.getKeyboardLayout());
    }

    @Test
    public void theKeyboardShowsTheEnabledPackageAgainAfterARestart() {
        Map<String, Integer> resources = new HashMap<>();
        resources.put("drawable/keyboardbackground", R.drawable.theme_package_preview);
        // Also maps keybackground, which the first test leaves unmapped.
        resources.put("drawable/keybackground", R.drawable.foto_selector_diy);
        installThemePackage(THEME_PACKAGE, 10001, resources);
        ImeTestState.set(true, true);
        broadcast(enable("1", THEME_PACKAGE));
        // A new process: the preferences stay, the package's resources held in memory are gone.
        ReflectionHelpers.setField(ApkResourceManager.getInstance(), "resourceUtil", null);

        RunningKeyboard kb = new RunningKeyboard("en_US");
        BitmapDrawable background = (BitmapDrawable) kb.find(R.id.main_keyboard_frame).getBackground();
        assertEquals(160, background.getBitmap().getWidth());
        View keys = kb.find(R.id.keyboard_view);
        Bitmap drawn = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(drawn));
        // The first key's top left corner, clear of its label.
        int corner = app.getResources().getDimensionPixelSize(R.dimen.key_gap) + 2;
        assertEquals(0xFFFFF3E0, drawn.getPixel(corner, keys.getPaddingTop() + corner));

        // A package removed while the app was not running is dropped at the next start.
        shadowOf(app.getPackageManager()).removePackage(THEME_PACKAGE);
        ReflectionHelpers.setField(ApkResourceManager.getInstance(), "resourceUtil", null);
        // Creating LatinIME stands for the next start: it finds the package gone, so nothing is
        // loaded and the layout returns to 0.
        Robolectric.buildService(LatinIME.class).create();
        assertNull(ApkResourceManager.getInstance().getResourceUtil());
        assertEquals("0", AppPreferences.getKeyboardLayout());
    }
}
