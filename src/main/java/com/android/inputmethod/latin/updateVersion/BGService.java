/*
 * A started service that does no work of its own: each lifecycle callback hands off to Service. It
 * keeps a running flag that onDestroy clears.
 */
package com.android.inputmethod.latin.updateVersion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BGService extends Service {
    boolean running = false;
    public BGService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag when the system tears the service down.
        this.running = false;
    }

    /**
     * Blocks the calling thread for num half-minutes, so num 4 waits 120000 ms. An interrupt or
     * any other exception ends the wait early and is swallowed.
     */
    private void waitHalfMinutes(int num) {
        try {
            int halfMinuteMillis = 30 * 1000;
            long waitMS = halfMinuteMillis * num;
            Thread.sleep(waitMS);
        } catch (Exception e) {
        }
    }
}
