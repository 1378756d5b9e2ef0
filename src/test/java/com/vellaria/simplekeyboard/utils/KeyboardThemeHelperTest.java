/*
 * Robolectric tests for KeyboardThemeHelper's static theme state and the ways a theme reaches the
 * keyboard. They cover saving and restoring template settings in preferences, a background applied
 * plain, blurred or greyed, and the activation prompt. They also cover downloading, checking and
 * unzipping theme resources served by a local HTTP server, a failed font download, and themes
 * applied while offline. Every test reads and writes the same static fields, so setUp resets them
 * first. The download tests poll while idling the main looper, because the work finishes off the
 * main thread and posts its results back.
 */
package com.vellaria.simplekeyboard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.inputmethod.keyboard.BuiltinTheme;
import com.sun.net.httpserver.HttpServer;
import com.vellaria.simplekeyboard.PreviewKeyboardActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.skin.entity.TemplateSkinEntity;
import com.vellaria.simplekeyboard.skin.entity.ThemeDetailEntity;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.ui.KeyboardPipInfoWindowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeHelperTest {

    /**
     * The Robolectric application, used as the context for every helper call and for
     * started-activity checks.
     */
    private Application app;
    /**
     * Default shared preferences, where BuiltinTheme.setTheme stores the current theme and
     * restoreTheme reads from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Puts the static theme fields back to their defaults, such as keyColor 0, so one test's
        // theme does not leak into the next.
        KeyboardThemeHelper.resetTheme();
    }

    /**
     * Reads the next activity started through the application context, for helpers that are given
     * the app rather than an activity.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void themeStateIsSavedAndRestoredForTemplateThemes() {
        // Each saved field gets a non-default value, so a real restore can be told apart from the
        // reset defaults.
        KeyboardThemeHelper.keyColor = Color.RED;
        KeyboardThemeHelper.keyBgStyle = 1;
        KeyboardThemeHelper.backgroundName = "1";
        KeyboardThemeHelper.fontPath = "/fonts/3.ttf";
        KeyboardThemeHelper.bgMode = 2;
        KeyboardThemeHelper.saveTheme();
        KeyboardThemeHelper.resetTheme();

        // With theme 16 current, restore is expected to leave keyColor at its reset value of 0.
        BuiltinTheme.setTheme("16", prefs);
        KeyboardThemeHelper.restoreTheme(prefs);
        assertEquals(0, KeyboardThemeHelper.keyColor);

        // With 1000000 current, restore is expected to bring back every saved field.
        BuiltinTheme.setTheme("1000000", prefs);
        KeyboardThemeHelper.restoreTheme(prefs);
        assertEquals(Color.RED, KeyboardThemeHelper.keyColor);
        assertEquals(1, KeyboardThemeHelper.keyBgStyle);
        assertEquals("1", KeyboardThemeHelper.backgroundName);
        assertEquals("/fonts/3.ttf", KeyboardThemeHelper.fontPath);
        assertEquals(2, KeyboardThemeHelper.bgMode);
    }

    @Test
    public void backgroundIsAppliedPlainBlurredOrGreyed() {
        Bitmap half = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // Columns 0 to 19 are black and 20 to 39 white, so a blur shows as a mid grey at column
        // 20.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 10; y++) half.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), half);
        View view = new View(app);

        KeyboardThemeHelper.applyBackground(app, view, drawable, "0");
        // Mode "0" is expected to set the very same drawable object, which the identity check
        // confirms.
        assertTrue(view.getBackground() == drawable);

        KeyboardThemeHelper.applyBackground(app, view, drawable, "1");
        Bitmap blurred = ((BitmapDrawable) view.getBackground()).getBitmap();
        int edge = Color.red(blurred.getPixel(20, 5));
        // A blur mixes both halves at the border, so the red channel there lies strictly between
        // 40 and 215 rather than at 0 or 255.
        assertTrue("blurred edge " + edge, edge > 40 && edge < 215);
        // The source bitmap keeps its black pixel, so the blur must have been drawn into another
        // bitmap.
        assertEquals(Color.BLACK, half.getPixel(19, 5));

        KeyboardThemeHelper.applyBackground(app, view, drawable, "2");
        // Mode "2" is expected to dim pure white at column 39 below 255.
        int greyed = Color.red(((BitmapDrawable) view.getBackground()).getBitmap().getPixel(39, 5));
        assertTrue("greyed white " + greyed, greyed < 255);

        KeyboardThemeHelper.applyBackground(app, view, null, "0");
        // A null drawable is expected to show the try-again toast.
        assertEquals(app.getString(R.string.set_bg_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationPromptOpensUnlessKeyboardEnabledAndCurrent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConstants.IS_KEYBOARD_ACTIVE = true;
        // With the active flag set, the check passes and starts no activity.
        assertTrue(KeyboardThemeHelper.ensurePipEnabled(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppConstants.IS_KEYBOARD_ACTIVE = false;
        // Resets the launcher's shared last-tap time before the prompt is expected to open.
        ThemeDetailLauncher.lastClickTime = 0;
        assertFalse(KeyboardThemeHelper.ensurePipEnabled(activity));
        assertEquals(KeyboardPipInfoWindowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds an in-memory zip holding one entry with the text as UTF-8. The try-with-resources
     * close finishes the archive before the bytes are taken; read any earlier and the bytes would
     * be an unfinished zip.
     */
    private static byte[] zipWith(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /**
     * Builds a theme whose font colour is red. The test passes the resource zip's URL through
     * setThemeTypeFour and the expected MD5 through setThemeExplain.
     */
    private static ThemeDetailEntity theme(String id, String zipUrl, String md5) {
        ThemeDetailEntity item = new ThemeDetailEntity();
        item.setThemeId(id);
        item.setThemeFontColor("#FF0000");
        item.setThemeTypeFour(zipUrl);
        item.setThemeExplain(md5);
        return item;
    }

    @Test
    public void themeResourcesAreDownloadedCheckedUnzippedAndApplied() throws Exception {
        final byte[] zip = zipWith("keys/key_bg.png", "png");
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/resource.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        try {
            File sent = new File(app.getCacheDir(), "sent.zip");
            // The same bytes are written to a file only to compute the MD5 that the downloaded zip
            // must match.
            java.nio.file.Files.write(sent.toPath(), zip);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/resource.zip";
            KeyboardThemeHelper.applyThemeFromSettings(app, theme("1000002", url, ThemeFileHelper.fileMd5(sent.getPath())), null);

            File unzipped = new File(app.getFilesDir(), "keys/key_bg.png");
            // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so
            // work posted back from the download runs.
            for (int i = 0; i < 200 && !unzipped.exists(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(unzipped.exists());
            // Once applied, the theme's red font colour is expected to become the key colour, its
            // id the current theme, and the preview screen to open.
            assertEquals(Color.RED, KeyboardThemeHelper.keyColor);
            assertEquals(1000002, BuiltinTheme.getCurrentThemeId(app));
            assertEquals(PreviewKeyboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // Stops the server even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void failedFontDownloadAppliesTheThemeWithTheDefaultFont() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fonts/", exchange -> {
            // Every font request is answered 404 with a 3-byte body, so the download fails.
            exchange.sendResponseHeaders(404, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("no!".getBytes("UTF-8"));
            }
        });
        server.start();
        try {
            ThemeDetailEntity item = new ThemeDetailEntity();
            item.setThemeId("1000005");
            item.setThemeFontStyle(9);
            item.setThemeTypeThree("http://127.0.0.1:" + server.getAddress().getPort() + "/fonts/9.ttf");
            java.util.List<Integer> messages = new java.util.ArrayList<>();
            // Records the what code of each message the helper posts, so the test can check that a
            // message with what 6 arrived.
            KeyboardThemeHelper.applyFontTheme(item, new android.os.Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message message) {
                    messages.add(message.what);
                }
            });
            // Polls until the theme id becomes current, since the failure is handled off the main
            // thread.
            for (int i = 0; i < 200 && BuiltinTheme.getCurrentThemeId(app) != 1000005; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1000005, BuiltinTheme.getCurrentThemeId(app));
            assertTrue(messages.contains(6));
            // The failed download is expected to leave no font file behind.
            assertFalse(new File(app.getFilesDir(), "fonts/9.ttf").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineThemesAreAppliedWithoutKeyColour() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network is set as the active network, so the helpers see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline, the theme is expected to be applied at once without its key colour, so keyColor
        // stays 0 despite the red font colour.
        KeyboardThemeHelper.applyThemeFromSettings(app, theme("1000003", "http://127.0.0.1/none.zip", "x"), null);
        assertEquals(0, KeyboardThemeHelper.keyColor);
        assertEquals(1000003, BuiltinTheme.getCurrentThemeId(app));
        assertEquals(PreviewKeyboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        ThemeDetailEntity font = new ThemeDetailEntity();
        font.setThemeId("1000006");
        // A null handler is accepted, and the font theme is still applied.
        KeyboardThemeHelper.applyFontTheme(font, null);
        assertEquals(1000006, BuiltinTheme.getCurrentThemeId(app));

        TemplateSkinEntity skin = new TemplateSkinEntity();
        skin.setThemeId("1000004");
        skin.setThemeFontColor("#00FF00");
        skin.setThemeResources("http://127.0.0.1/none.zip");
        KeyboardThemeHelper.applyDiySkin(app, skin, null);
        assertEquals(0, KeyboardThemeHelper.keyColor);
        assertEquals(1000004, BuiltinTheme.getCurrentThemeId(app));
        // The DIY skin is applied offline too, with its key colour left unchanged and the skin's
        // flag left false.
        assertFalse(skin.isKeyboardColorChanged());
    }
}
