/*
 * Checks when AsyncHttp delivers a response. On a thread with a Looper, the handler runs later,
 * once that Looper is idled. On a thread without one, the handler has already run when get or post
 * returns. Each test serves an empty JSON object at /config.json from a fresh LocalServer, and the
 * handler stores its outcome in the shared answer field.
 */
package com.vellaria.simplekeyboard.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {
    private LocalServer server;
    /**
     * Set on the thread that delivers the response and read on the test thread; volatile makes
     * that write visible across threads.
     */
    private volatile String answer;

    private AsyncHttpResponseHandler handler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                answer = statusCode + " " + new String(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                answer = "failure " + statusCode;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.bodies.put("/config.json", "{}".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getOnLooperThreadAnswersLaterOnThatLooper() throws Exception {
        AsyncHttp.get(server.url("/config.json"), null, handler());
        // Nothing has arrived yet, because delivery waits for this thread's main Looper, which
        // waitFor idles.
        assertNull(answer);
        LocalServer.waitFor(() -> answer != null);
        assertEquals("200 {}", answer);
    }

    @Test
    public void getAndPostWithoutLooperAnswerBeforeReturning() throws Exception {
        final String[] afterGet = new String[1];
        Thread worker = new Thread(() -> {
            AsyncHttp.get(server.url("/config.json"), null, handler());
            // Read before post is called, so it shows that get had answered before returning.
            afterGet[0] = answer;
            RequestParams params = new RequestParams();
            params.put("lang", "de");
            AsyncHttp.post(server.url("/config.json"), params, handler());
        });
        worker.start();
        worker.join();

        assertEquals("200 {}", afterGet[0]);
        assertEquals("200 {}", answer);
        // A GET has an empty body, hence the trailing space in the record.
        assertEquals("GET /config.json ", server.requests.get(0));
        assertEquals("POST /config.json lang=de", server.requests.get(1));
    }
}
