/*
 * Records, per key, the uptime of its last access and answers whether that access is older than a
 * fixed timeout; it stores no values. Callers pair markAccessed with isExpired, and a key never
 * marked counts as expired. Access to the timestamp map is synchronized; copy and clone give the
 * same timeout with an empty map.
 */
package com.vellaria.ad.util;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import java.util.concurrent.TimeUnit;

public final class ExpiringCache<KEY> implements Cloneable {
    private ArrayMap<KEY, Long> timestamps = new ArrayMap<>();

    @Override
    public Object clone() {
        return copy();
    }

    private long timeoutMillis;

    public ExpiringCache(long expireAfter, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(expireAfter);
    }

    /**
     * Null keys are never expired. With a 30000 ms timeout and a mark at 1000, uptime 31000 is not
     * expired (30000 is not greater), while 31001 is.
     */
    public synchronized boolean isExpired(KEY key) {
        if (key == null) {
            return false;
        }
        Long lastTimestamp = timestamps.get(key);
        if (lastTimestamp == null) {
            return true;
        }
        long time = now();
        return time - lastTimestamp > timeoutMillis;
    }


    public synchronized void markAccessed(KEY key) {
        if (key == null) {
            return;
        }
        timestamps.put(key, now());
    }


    private long now() {
        // Uptime, not wall clock, so setting the clock does not expire or revive entries.
        return SystemClock.uptimeMillis();
    }


    public synchronized void remove(KEY key) {
        timestamps.remove(key);
    }


    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * @return A new object with the same cache params (but a separate cache state)
     */
    public ExpiringCache<KEY> copy() {
        return new ExpiringCache<>(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Only the timeout is taken; this cache's own timestamps are kept.
     */
    public ExpiringCache<KEY> copySettingsFrom(ExpiringCache<KEY> other) {
        timeoutMillis = other.timeoutMillis;
        return this;
    }
}
