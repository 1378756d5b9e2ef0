/*
 * Drives ResourceDownloader against a LocalServer that holds a small body at /theme.zip, and
 * records in the answers string which SkinActionListener method it calls. A matching MD5 leads to
 * apply and to the body being saved in the app's files folder under RESOURCE_FILE_NAME. A wrong
 * checksum or a 404 leads to cancel.
 */
package com.vellaria.simplekeyboard.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.vellaria.simplekeyboard.skin.SkinActionListener;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {
    private LocalServer server;
    /**
     * The listener appends to it; waitFor polls its length to know that a callback has come.
     */
    private final StringBuilder answers = new StringBuilder();
    private final SkinActionListener listener = new SkinActionListener() {
        @Override
        public void onApplyRequested() {
            answers.append("apply");
        }

        @Override
        public void onCancelRequested() {
            answers.append("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.bodies.put("/theme.zip", "PK theme".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsChecksAndApplies() throws Exception {
        // The expected checksum is computed from the same bytes the server sends, so the download
        // passes the check.
        new ResourceDownloader().downloadResource(server.url("/theme.zip"), LocalServer.md5("PK theme".getBytes("UTF-8")), listener, 0);
        LocalServer.waitFor(() -> answers.length() > 0);

        assertEquals("apply", answers.toString());
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), ResourceDownloader.RESOURCE_FILE_NAME);
        assertArrayEquals("PK theme".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void wrongMd5OrMissingFileCancels() throws Exception {
        new ResourceDownloader().downloadResource(server.url("/theme.zip"), "00000000000000000000000000000000", listener, 0);
        LocalServer.waitFor(() -> answers.length() > 0);
        new ResourceDownloader().downloadResource(server.url("/none.zip"), "", listener, 0);
        // Waits for a second entry beyond the first "cancel".
        LocalServer.waitFor(() -> answers.length() > "cancel".length());

        assertEquals("cancelcancel", answers.toString());
        // Both downloads reached the server, so each cancel came after a request had been made.
        assertEquals(2, server.requests.size());
    }
}
