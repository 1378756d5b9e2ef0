/*
 * Routes GET and POST requests through one of two shared loopj clients, both given 20-second
 * connect and response timeouts once, when the class loads.
 */
package com.vellaria.simplekeyboard.e;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AsyncHttp {
    private static final int TIMEOUT_MS = 20000;
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static AsyncHttpClient syncClient = new SyncHttpClient(); // synchronous instance, used on threads without a Looper

    static {
        AsyncHttp.asyncClient.setConnectTimeout(TIMEOUT_MS);
        AsyncHttp.syncClient.setConnectTimeout(TIMEOUT_MS);

        AsyncHttp.asyncClient.setResponseTimeout(TIMEOUT_MS);
        AsyncHttp.syncClient.setResponseTimeout(TIMEOUT_MS);
    }

    private AsyncHttp() {
        // This utility class is not publicly instantiable
    }

    /**
     * On a thread with no Looper, the SyncHttpClient runs the request on the calling thread and
     * the handler's callbacks fire before get returns; otherwise the async client runs it in the
     * background.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == null) {
            AsyncHttp.syncClient.get(url, params, responseHandler);
        } else {
            AsyncHttp.asyncClient.get(url, params, responseHandler);
        }
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == null) {
            AsyncHttp.syncClient.post(url, params, responseHandler);
        } else {
            AsyncHttp.asyncClient.post(url, params, responseHandler);
        }
    }
}
