/*
 * Map whose values are held through soft references, so the garbage collector may reclaim them
 * under memory pressure; each reference is registered with staleQueue, and get first drops the
 * keys whose values were reclaimed. Only put, get, containsKey and clearAll use entries; the other
 * inherited HashMap methods see the superclass's table, which put never fills.
 */
package com.vellaria.simplekeyboard.ui;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftValueMap<K, V> extends HashMap<K, V> {


    private HashMap<K, SoftValueEntry<K, V>> entries = new HashMap<>();
    private ReferenceQueue<V> staleQueue = new ReferenceQueue<>();

    @Override
    public V put(K key, V value) {
        SoftValueEntry<K, V> entry = new SoftValueEntry<>(key, value, staleQueue);
        entries.put(key, entry);
        // Returns null whether or not the key was mapped before.
        return null;
    }

    @Override
    public V get(Object key) {
        expungeStaleEntries();
        SoftValueEntry<K, V> entry = entries.get(key);
        if (entry != null) {
            return entry.get();
        }
        return null;
    }

    @Override
    public boolean containsKey(Object key) {
        // False both for unknown keys and for keys whose value was reclaimed or stored as null.
        return get(key) != null;
    }

    private void expungeStaleEntries() {
        SoftValueEntry<K, V> entry;
        while ((entry = (SoftValueEntry<K, V>) staleQueue.poll()) != null) {
            entries.remove(entry.key);
        }
    }

    public void clearAll() {
        for (Map.Entry<K, SoftValueEntry<K, V>> entry : entries.entrySet()) {
            entry.getValue().clear();
        }
        entries.clear();
    }

    private class SoftValueEntry<K, V> extends SoftReference<V> {

        private Object key;

        public SoftValueEntry(K key, V value, ReferenceQueue<? super V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

}
