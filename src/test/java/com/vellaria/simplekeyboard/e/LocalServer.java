/*
 * Runs a JDK HttpServer on a loopback port chosen by the system. It answers each request from the
 * bodies map and appends a "METHOD path body" record of it to requests; tests fill bodies before
 * calling and read requests afterwards. Both collections are concurrent because the server's
 * handler threads write them while the test thread reads them. The static helpers read a stream
 * fully, hex-encode an MD5 digest, and poll a condition while idling the Robolectric main Looper.
 */
package com.vellaria.simplekeyboard.e;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** An HTTP server on 127.0.0.1 for the download tests: serves bodies by path, notes each request. */
public class LocalServer {
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /** "METHOD path body" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws Exception {
        // Port 0 lets the system pick a free port; url reads the real one back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read before replying, so a POST of lang=de is recorded as "POST
            // /config.json lang=de".
            requests.add(exchange.getRequestMethod() + " " + path + " " + new String(read(exchange.getRequestBody()), "UTF-8"));
            byte[] body = bodies.get(path);
            // An unknown path answers 404 with length -1, meaning no body; a known path sends
            // exactly its byte count.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
        // string.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Runs the main Looper (where asynchronous responses arrive) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, so roughly ten seconds plus idling time
        // before the assertion fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
