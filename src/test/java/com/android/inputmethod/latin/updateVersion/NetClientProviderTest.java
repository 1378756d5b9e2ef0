/*
 * Checks that NetClientProvider picks the HTTP client by the calling thread. The Robolectric test
 * thread, which runs the main looper, gets an asynchronous client, while a plain worker thread
 * gets the blocking SyncHttpClient.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetClientProviderTest {
    @Test
    public void looperThreadGetsAsyncClientOtherThreadsTheBlockingOne() throws Exception {
        assertFalse(NetClientProvider.getClient() instanceof SyncHttpClient);
        // The one-slot array carries the result out of the lambda, which can only capture
        // effectively final locals; join makes the write visible before the check.
        final AsyncHttpClient[] client = new AsyncHttpClient[1];
        Thread worker = new Thread(() -> client[0] = NetClientProvider.getClient());
        worker.start();
        worker.join();
        assertTrue(client[0] instanceof SyncHttpClient);
    }
}
