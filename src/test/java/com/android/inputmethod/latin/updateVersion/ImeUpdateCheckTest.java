/*
 * Exercises the update check and the notifications it posts, under Robolectric. The first test
 * feeds JSON version replies to checkForNewVersion and reads back the shared preferences it
 * writes. The other two tests post a notification, read it back through the shadow notification
 * manager, and check its title, its sound settings and the intent behind its content
 * PendingIntent.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vellaria.simplekeyboard.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeUpdateCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads back the notification posted with id 0, so both notification tests rely on the code
     * under test posting with that id.
     */
    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void newerRemoteVersionIsReportedAndCurrentOneStored() throws Exception {
        // The current version is the installed versionCode divided by 10 with integer division.
        // For example, versionCode 1234 gives 123, so a reply of "124" counts as newer and "123"
        // does not.
        int current = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode / 10;
        ImeUpdateCheck check = new ImeUpdateCheck(app);
        assertFalse(check.checkForNewVersion(new JSONObject("{\"versionCode\":\"" + current + "\"}")));
        // A reply whose version isn't a number must not be reported as newer, and must not throw.
        assertFalse(check.checkForNewVersion(new JSONObject("{\"versionCode\":\"new\"}")));
        // Neither the equal nor the unparsable reply stores anything, so the key is written only
        // once a newer version has been seen.
        assertFalse(app.getSharedPreferences("com.android.inputmethod.latin.prefs", 0).contains("keyboard_current_version"));

        assertTrue(check.checkForNewVersion(new JSONObject("{\"versionCode\":\"" + (current + 1) + "\"}")));
        // The value stored is the installed version as a string, not the remote one that was
        // reported.
        assertEquals(String.valueOf(current), app.getSharedPreferences("com.android.inputmethod.latin.prefs", 0).getString("keyboard_current_version", null));
    }

    @Test
    public void updateNotificationOpensTheStoreWithDefaultSound() {
        new ImeUpdateCheck(app).showNotification(null, "Update", "There are new updates in Keyboard!", "https://store.example/app");

        Notification notification = posted();
        assertEquals("Update", notification.extras.getString(Notification.EXTRA_TITLE));
        // No custom sound Uri is set; the sound comes from the default-sound bit in defaults
        // instead.
        assertNull(notification.sound);
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        // The view intent's target starts with a fixed store details prefix, not the URL argument
        // passed to showNotification.
        assertTrue(opens.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void appNotificationOpensMainActivity() {
        // With a null title, the notification falls back to the app name string as its title.
        new NotificationMaker(app).showAppNotification(null, null, "Hello", null);

        Notification notification = posted();
        assertEquals(app.getString(com.vellaria.simplekeyboard.R.string.english_ime_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // getBooleanExtra defaults to false here, so a true result proves the notification's
        // intent sets LocalPush itself.
        assertTrue(opens.getBooleanExtra("LocalPush", false));
    }
}
