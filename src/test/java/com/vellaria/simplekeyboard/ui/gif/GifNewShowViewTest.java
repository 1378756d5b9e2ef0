/*
 * Tests the GIF panel with every thumbnail and GIF served by a LocalServer, which the app reaches
 * as its HTTP proxy through system properties. The panel shows one page per GifLoader category. A
 * tap on a cell types the GIF's link, unless the current editor's package is on the share list;
 * then the file is shared through a FileProvider URI. @After clears the proxy properties and stops
 * the server so later tests run without a proxy.
 */
package com.vellaria.simplekeyboard.ui.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.RunningKeyboard;
import com.vellaria.simplekeyboard.e.LocalServer;
import com.vellaria.simplekeyboard.ui.gif.loader.GifLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GifNewShowViewTest {
    /**
     * Bytes served at every .png path; GIF is served at every .gif path and compared byte for byte
     * with the shared file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final byte[] GIF = Base64.getDecoder().decode(
            "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    private LocalServer server;

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void fiveCategoriesThumbnailsATapTypesTheLinkOrSharesTheFile() throws Exception {
        server = new LocalServer();
        for (String category : GifLoader.categories) {
            for (int i = 1; i <= 8; i++) {
                // Two-digit paths 01 to 08 under each category, each served as .png and as .gif.
                String path = String.format("/gif/%s/%02d", category, i);
                server.bodies.put(path + ".png", PNG);
                server.bodies.put(path + ".gif", GIF);
            }
        }
        // The bundled list's host is reached through this machine's server, as a proxy.
        String url = server.url("");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the text after the last colon of the server's URL.
        System.setProperty("http.proxyPort", url.substring(url.lastIndexOf(':') + 1));
        // External storage is marked mounted because the shared file is written under the external
        // cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        RunningKeyboard kb = new RunningKeyboard("en_US");
        GifNewShowView panel = (GifNewShowView) kb.openPanel(R.id.imageButton_gif);
        ViewPager pager = panel.findViewById(R.id.pager);
        // One page per category, and the first grid lists 8 GIFs.
        assertEquals(5, pager.getAdapter().getCount());
        GridView grid = (GridView) pager.getChildAt(0);
        assertEquals(8, grid.getCount());
        // Requests are logged as method, path and a trailing space; the tap waits until the first
        // thumbnail was requested.
        LocalServer.waitFor(() -> server.requests.contains("GET /gif/qmoji/01.png "));
        grid.getChildAt(0).findViewById(R.id.gif_draweeview).performClick();
        // The link is typed with one leading space and two trailing spaces.
        assertEquals(" http://media.example.com/gif/qmoji/01.gif  ", kb.text());

        // An editor of an app on the share list gets the GIF file itself.
        EditorInfo info = new EditorInfo();
        info.packageName = "com.whatsapp";
        // Restarting input with this package name makes the next tap share the file instead of
        // typing.
        kb.ime.onStartInput(info, true);
        grid.getChildAt(1).findViewById(R.id.gif_draweeview).performClick();
        Context app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // The share starts asynchronously, so the test polls until an activity was started.
        LocalServer.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        Intent share = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/gif", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vellaria.simplekeyboard.fileProvider", stream.getAuthority());
        // The URI's last segment names the file under share/gif in the external cache dir.
        File shared = new File(app.getExternalCacheDir(), "share/gif/" + stream.getLastPathSegment());
        try (FileInputStream in = new FileInputStream(shared)) {
            assertArrayEquals(GIF, LocalServer.read(in));
        }
        // The share leaves the text unchanged, so it still ends with the first link.
        assertTrue(kb.text().endsWith("01.gif  "));

        // Shared again once the disk cache has dropped the GIF that the memory still holds.
        Uri gif = Uri.parse("http://media.example.com/gif/qmoji/02.gif");
        Fresco.getImagePipeline().evictFromDiskCache(gif);
        // The test waits for the eviction before tapping, so the share runs while this URL is
        // absent from the disk cache.
        LocalServer.waitFor(() -> !Fresco.getImagePipeline().isInDiskCacheSync(gif));
        grid.getChildAt(1).findViewById(R.id.gif_draweeview).performClick();
        LocalServer.waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowApp.getNextStartedActivity().getAction());
    }
}
