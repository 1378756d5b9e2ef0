package com.android.inputmethod.latin.updateVersion;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

/**
 * Provides clients which can either be used in a synchronous (blocking) or
 * asynchronous mode.
 */
public class NetClientProvider {

	private static final String TAG = "ReadNetClient";

	private static AsyncHttpClient syncClient = new SyncHttpClient();
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();

	/**
	 * Returns the sync or async client, depending on the event loop state.
	 * 
	 * @return client which can be used immediately
	 */
	public static AsyncHttpClient getClient() {
		// Is there an event loop?
		if (Looper.myLooper() == null) {
			// Without a Looper on this thread the async client has nowhere to deliver callbacks,
			// so the blocking client runs the request on the caller's thread.
			return syncClient;
		} else {
			return asyncClient;
		}
	}
}
