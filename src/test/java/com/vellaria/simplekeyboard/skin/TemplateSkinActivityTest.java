/*
 * Exercises TemplateSkinActivity end to end against a local HttpServer. The activity downloads a
 * template skin config from its resource_url extra and shows an error view until a refresh with a
 * network loads it. It then fills its grid with the config's two backgrounds and applies a chosen
 * one, fetching the picture through SkinImageCache only when it is not stored yet. pictureRequests
 * counts picture downloads, so the test can show that the bundled and cached cases fetch nothing.
 * The last step starts two SkinImageCache loads together and checks that each callback fires once.
 */
package com.vellaria.simplekeyboard.skin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.vellaria.simplekeyboard.PreviewKeyboardAfterGetBgActivity;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.skin.drawable.SkinImageCache;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static com.vellaria.simplekeyboard.CustomThemeActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateSkinActivityTest {
    private HttpServer server;
    /**
     * Counts hits on /skins/pure_color/ only; requests for the config are not counted.
     */
    private final AtomicInteger pictureRequests = new AtomicInteger();

    /** Serves the skin config at /skin.json and a 90x60 blue picture at any /skins/ path. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Read after create, which already binds the port, so the URLs written into the config
        // point at this server.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // themeBackgroundType "0" takes each picture from the "pure_color" folder two levels up.
        byte[] config = ("{\"theme\":{\"themeID\":\"1000000\",\"themeName\":\"Template\","
                + "\"themeFontColor\":\"#FFFFFF\",\"themeBackgroundType\":\"0\",\"skinBackground\":["
                + "{\"url\":\"" + base + "/skins/1000000/bg/bg_1.png\"},"
                + "{\"url\":\"" + base + "/skins/1000000/bg/bg_2.png\"}]}}").getBytes("UTF-8");
        // The width of 90 is checked later on the preview background, which ties what is shown to
        // this picture.
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/skin.json", exchange -> reply(exchange, config));
        // For example, /skins/1000000/bg/bg_2.png is fetched as /skins/pure_color/bg_2.png; no
        // context serves the config's own picture paths.
        server.createContext("/skins/pure_color/", exchange -> {
            pictureRequests.incrementAndGet();
            reply(exchange, png.toByteArray());
        });
        server.start();
    }

    /**
     * Sends a 200 with the exact length, then closes the body stream, which ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void skinIsDownloadedShownAndEachBackgroundAppliedAndStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after it is switched off below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Intent intent = new Intent(app, TemplateSkinActivity.class)
                .putExtra("json_id", 1000000)
                .putExtra("resource_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/skin.json");
        TemplateSkinActivity activity = Robolectric.buildActivity(TemplateSkinActivity.class, intent).setup().get();
        View error = activity.findViewById(R.id.network_exception);
        GridView grid = activity.findViewById(R.id.template_gridview);

        // No config yet and no network: the error view shows, and refresh can't help yet.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.refresh).performClick();
        // Two entries, matching the two skinBackground URLs in the config.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, error.getVisibility());
        // Named after json_id, the same file name the skin detail service writes.
        assertTrue(new File(app.getFilesDir(), "theme_config_new_app_1000000.json").exists());

        // Not cached yet: downloaded through the image cache, then shown and stored.
        grid.performItemClick(null, 1, 1);
        waitUntil(() -> AppPreferences.getSkinBackgroundPosition("1000000") == 1);
        // The stored name joins a prefix, the theme id 1000000, the position 1 and the picture
        // name without its extension, giving 10000001bg_2.
        assertTrue(new File(app.getFilesDir(), "template_skin_bg_drawable_10000001bg_2").exists());
        assertEquals(PreviewKeyboardAfterGetBgActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        View preview = activity.findViewById(R.id.preview_one);
        // 90 is the served picture's width, so the preview shows the downloaded image.
        assertEquals(90, ((BitmapDrawable) preview.getBackground()).getBitmap().getWidth());

        // The bundled first background applies at once, and so does the cached one, with no download.
        grid.performItemClick(null, 0, 0);
        waitUntil(() -> AppPreferences.getSkinBackgroundPosition("1000000") == 0);
        grid.performItemClick(null, 1, 1);
        waitUntil(() -> AppPreferences.getSkinBackgroundPosition("1000000") == 1);
        // Still one picture request after three clicks: position 0 and the repeated position 1
        // fetched nothing.
        assertEquals(1, pictureRequests.get());
        // The stored background is the URL from the config, not the pure_color URL that was
        // actually fetched.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/skins/1000000/bg/bg_2.png",
                AppPreferences.getSkinBackground("1000000"));

        // Two downloads at once: each caller hears of its own.
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        String pictures = "http://127.0.0.1:" + server.getAddress().getPort() + "/skins/pure_color/";
        // Positions 3 and 4 under the same theme, started without waiting in between.
        SkinImageCache.getInstance().loadImage(activity, pictures + "bg_3.png", "1000000", 3, counting(first));
        SkinImageCache.getInstance().loadImage(activity, pictures + "bg_4.png", "1000000", 4, counting(second));
        waitUntil(() -> first.get() + second.get() == 2);
        // Together with the sum of 2, this shows that each callback ran exactly once rather than
        // one of them running twice.
        assertEquals(1, first.get());
    }

    /**
     * Counts success and failure alike, since the last check only needs to know that each load
     * finished.
     */
    private static SkinImageCache.LoadCallback counting(AtomicInteger calls) {
        return new SkinImageCache.LoadCallback() {
            @Override
            public void onSuccess() {
                calls.incrementAndGet();
            }

            @Override
            public void onFailure() {
                calls.incrementAndGet();
            }
        };
    }
}
