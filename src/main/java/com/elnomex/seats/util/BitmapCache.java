/*
 * Keeps one process-wide map from string keys to bitmaps held through soft references, so the
 * garbage collector may reclaim a bitmap under memory pressure while its key stays mapped until
 * removed or cleared.
 */
package com.elnomex.seats.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {

    /**
     * Carries its key because a reference taken from the queue in removeCollected has lost its
     * bitmap, and the key is the only way back to its map entry.
     */
    private class BitmapRef extends SoftReference<Bitmap> {
        private String key;

        public BitmapRef(Bitmap value, ReferenceQueue<Bitmap> queue, String key) {
            super(value, queue);
            this.key = key;
        }
    }

    private static BitmapCache instance = new BitmapCache();
    private Hashtable<String, BitmapRef> cache = new Hashtable<String, BitmapRef>();
    private ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<Bitmap>();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public void put(Bitmap value, String key) {
        remove(key);
        BitmapRef ref = new BitmapRef(value, referenceQueue, key);
        cache.put(key, ref);
    }

    public Bitmap get2(String key) {
        if (cache.containsKey(key)) {
            // Returns null both for a missing key and for a reclaimed bitmap, so callers cannot
            // tell the two apart.
            return cache.get(key).get();
        }
        return null;
    }

    private void removeCollected() {
        BitmapRef ref = null;
        while ((ref = (BitmapRef) referenceQueue.poll()) != null) {
            cache.remove(ref.key);
        }
    }

    public void remove(String key) {
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }

    public void clear() {
        removeCollected();
        cache.clear();
        System.gc();
        System.runFinalization();
    }
}
