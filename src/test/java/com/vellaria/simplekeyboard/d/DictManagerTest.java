/*
 * Robolectric tests of dictionary setup by language code. downloadDict works in the background, so
 * each test polls with LocalServer.waitFor on the state kept in the foto_download_dicts
 * preferences: a downloading, a had_download and a waiting_download set of codes. Some languages
 * come from bundled data. Others are fetched from a LocalServer whose bodies are set per path,
 * checked against an md5 from dict_urls.json and renamed into the dictionary folder. The cases are
 * a success with its broadcast and saved file, a blocked folder, a bad checksum, offline waiting
 * and resuming, and a code with no entry.
 */
package com.vellaria.simplekeyboard.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellaria.simplekeyboard.e.LocalServer;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DictManagerTest {
    /** The German list that dict_urls.json's md5 for "de" is made from. */
    private static final byte[] GERMAN = (String.join("\n", ("der die und in den von zu das mit sich des auf für ist im dem nicht ein"
            + " eine als auch es an werden aus er hat dass sie nach wird bei ja nein danke bitte hallo").split(" ")) + "\n")
            .getBytes(StandardCharsets.UTF_8);

    private Application app;
    private SharedPreferences prefs;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("foto_download_dicts", Context.MODE_PRIVATE);
        // A new server for each test, stopped in tearDown, so its bodies and request log start
        // empty.
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Set<String> list(String name) {
        // Keys have the form foto_dicts_<name>_list; a set that was never written reads as empty.
        return prefs.getStringSet("foto_dicts_" + name + "_list", Collections.<String>emptySet());
    }

    /** The app with a copy of dict_urls.json whose URLs point at the local server. */
    private Context withLocalDictUrls() throws Exception {
        // Every occurrence of the bundled host prefix is replaced by the local server's base URL,
        // so those dictionary URLs resolve to the test server.
        String urls = new String(LocalServer.read(app.getAssets().open("dict_urls.json")), StandardCharsets.UTF_8)
                .replace("http://cdn.dl.example", server.url(""));
        // The rewritten JSON goes into a temporary zip under assets/, the layout AssetManager
        // reads from an APK path.
        File apk = File.createTempFile("dict_urls", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dict_urls.json"));
            zip.write(urls.getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's no-argument constructor and addAssetPath are hidden platform API, so they
        // are reached by reflection.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden and everything else goes to the app, so preferences and
        // files land where list and the assertions look.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity service reports when the device is
        // offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void bundledLanguagesAreExtractedRecordedAndAnnounced() throws Exception {
        // ru and en come from bundled data, so no server body is set for them.
        DictManager.downloadDict(app, "ru");
        LocalServer.waitFor(() -> list("had_download").contains("ru"));
        DictManager.downloadDict(app, "en");
        LocalServer.waitFor(() -> list("had_download").contains("en"));

        File ru = new File(DisplayUtils.getDictionaryDir(), "main_ru");
        // The file is read back as UTF-8, and its first word checks the content, not just the file
        // name.
        assertEquals("и", Files.readAllLines(ru.toPath(), StandardCharsets.UTF_8).get(0));
        assertTrue(new File(DisplayUtils.getDictionaryDir(), "main_en").isFile());
        // The first broadcast sent is the new-dictionary announcement.
        assertEquals("com.vellaria.simplekeyboard.dictionarypack.aosp.newdict",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Both names reach the file too, not only the in-memory map.
        File xml = new File(app.getDataDir(), "shared_prefs/foto_download_dicts.xml");
        Pattern had = Pattern.compile("<set name=\"foto_dicts_had_download_list\">(.*?)</set>", Pattern.DOTALL);
        // The preferences file can be written later than the in-memory set changes, so the XML is
        // polled, and a read error counts as not yet.
        LocalServer.waitFor(() -> {
            try {
                Matcher m = had.matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
                return m.find() && m.group(1).contains(">ru<") && m.group(1).contains(">en<");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void failedExtractionIsNotRecorded() throws Exception {
        File dir = new File(DisplayUtils.getDictionaryDir());
        dir.getParentFile().mkdirs();
        // A plain file at the folder's path makes extraction fail; es must leave downloading
        // without being recorded as done.
        assertTrue(dir.createNewFile()); // a file where the folder should be

        DictManager.downloadDict(app, "es");
        LocalServer.waitFor(() -> !list("downloading").contains("es"));
        assertFalse(list("had_download").contains("es"));
    }

    @Test
    public void otherLanguageIsDownloadedCheckedAndRenamed() throws Exception {
        // The server returns GERMAN for the dictionary path, which matches the JSON entry's md5,
        // so the download passes and is saved as main_de.
        server.bodies.put("/dicts/main_de", GERMAN);
        DictManager.downloadDict(withLocalDictUrls(), "de");
        LocalServer.waitFor(() -> list("had_download").contains("de"));

        assertEquals("der", Files.readAllLines(new File(DisplayUtils.getDictionaryDir(), "main_de").toPath()).get(0));
        assertFalse(list("downloading").contains("de"));
        assertEquals("com.vellaria.simplekeyboard.dictionarypack.aosp.newdict",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void wrongMd5GivesUpAfterThreeTries() throws Exception {
        server.bodies.put("/dicts/main_de", "falsch\n".getBytes(StandardCharsets.UTF_8));
        DictManager.downloadDict(withLocalDictUrls(), "de");
        LocalServer.waitFor(() -> !list("downloading").contains("de"));

        // Three requests are made and each fails the md5 check; afterwards neither the final file
        // nor main_de.dict is left.
        assertEquals(3, server.requests.size());
        assertFalse(list("had_download").contains("de"));
        assertFalse(new File(DisplayUtils.getDictionaryDir(), "main_de").exists());
        assertFalse(new File(DisplayUtils.getDictionaryDir(), "main_de.dict").exists());
    }

    @Test
    public void offlineLanguageWaitsForDownloadMissingDicts() throws Exception {
        server.bodies.put("/dicts/main_de", GERMAN);
        Context context = withLocalDictUrls();
        // Offline, the code goes into waiting_download at once and nothing is requested, so the
        // checks can follow without waiting.
        setOnline(false);
        DictManager.downloadDict(context, "de");
        assertEquals(Collections.singleton("de"), list("waiting_download"));
        assertTrue(server.requests.isEmpty());

        setOnline(true);
        // Back online, downloadMissingDicts takes the waiting code, downloads it and empties the
        // waiting set.
        DictManager.downloadMissingDicts(context);
        LocalServer.waitFor(() -> list("had_download").contains("de"));
        assertTrue(list("waiting_download").isEmpty());
    }

    @Test
    public void nameWithoutEntryIsLeftAlone() throws Exception {
        // With no entry for xx, nothing is marked downloading and no request reaches the server,
        // so the checks can run straight away.
        DictManager.downloadDict(withLocalDictUrls(), "xx");
        assertFalse(list("downloading").contains("xx"));
        assertTrue(server.requests.isEmpty());
    }
}
