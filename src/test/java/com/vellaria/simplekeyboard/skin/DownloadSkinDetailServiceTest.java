/*
 * Checks that DownloadSkinDetailService fetches the skin config of a template theme listed in the
 * saved theme catalogue and stores it in the files folder. It then checks that a time tick right
 * after does not fetch it again. A local HttpServer counts the requests for /1000000.json, and the
 * catalogue saved before the service starts points that theme's themeApkAdress at this server.
 */
package com.vellaria.simplekeyboard.skin;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static com.vellaria.simplekeyboard.CustomThemeActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadSkinDetailServiceTest {

    @Test
    public void downloadsEachThemesSkinConfigAtMostEveryTwentyMinutes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A small config whose byte length tells the test when the stored file is fully written.
        byte[] skin = "{\"theme\":{\"themeID\":\"1000000\"}}".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1000000.json", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, skin.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(skin);
            }
        });
        server.start();
        try {
            // Saved under the catalogue's name, so the service finds a single theme, of themeType
            // 6 with id 1000000, whose address is this server.
            ThemeFileHelper.saveJsonToInternal("keyboard_theme_config", "{\"data\":[{\"labelName\":\"Template\","
                    + "\"labelType\":\"theme\",\"subThemes\":[{\"themeType\":\"6\",\"themeId\":\"1000000\","
                    + "\"themeApkAdress\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/1000000.json\"}]}]}");
            Context app = RuntimeEnvironment.getApplication();

            Robolectric.buildService(DownloadSkinDetailService.class).create().startCommand(0, 1);
            // The stored file is named after the theme id; waiting on its full length avoids
            // reading a half-written file.
            waitUntil(() -> new File(app.getFilesDir(), "theme_config_new_app_1000000.json").length() == skin.length);
            assertEquals(new String(skin, "UTF-8"), ThemeFileHelper.readConfig(app, "theme_config_new_app_1000000"));

            // A minute later the tick finds the interval not yet over.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            // The count stays at one, so handling the tick made no new request.
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
