/*
 * Keeps decoded bitmaps in one process-wide memory cache with a size limit. Each entry is held by
 * a soft reference, so the garbage collector can still reclaim it. A second map records the byte
 * count taken when each bitmap was stored, and currentSize, the sum of those counts, drives
 * least-recently-used eviction in put. getInstance creates the single instance lazily, with a
 * budget derived from the heap limit.
 */
package com.norvilia.withme.module.app.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
    final static int MIN_SIZE = 2 * 1024 * 1024; // 2M
    final static int MAX_SIZE = 16 * 1024 * 1024; // 16M

    private long maxSize;
    private long currentSize = 0;
    private Map<String, SoftReference<Bitmap>> softCache;
    private Map<String,Long> sizeMap;
    static BitmapCache instance = null;

    synchronized
    public static BitmapCache getInstance(){
        if(instance == null || instance.softCache == null){
            synchronized(BitmapCache.class){
                if(instance == null || instance.softCache == null){
                    // The budget is an eighth of the heap limit, clamped to 2–16 MB: a 256 MB heap
                    // gives 32 MB, which is cut to 16 MB, while a 64 MB heap gives 8 MB as is.
                    int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
                    if (maxSize < MIN_SIZE) {
                        maxSize = MIN_SIZE;
                    }
                    if (maxSize > MAX_SIZE) {
                        maxSize = MAX_SIZE;
                    }
                    instance = new BitmapCache(maxSize);
                }
            }
        }
        return instance;
    }

    private BitmapCache(int maxSize) {
        this.maxSize = maxSize;
        // Access order (the third argument, true) makes iteration start at the least recently read
        // or written key, which is the entry eviction in put removes first.
        softCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(16, (float) .75, true));
        sizeMap = Collections.synchronizedMap(new HashMap<String, Long>());
    }

    public Bitmap get(String key) {
        SoftReference<Bitmap> ref = softCache.get(key);
        Bitmap bm = null;
        if (ref != null) {
            bm = ref.get();
        }
        if (bm != null && !bm.isRecycled()) {
            return bm;
        }
        return null;
    }

    public synchronized void put(String key, Bitmap bm) {
        try {
            if (bm != null && bm.isRecycled()) {
                bm = null;
            }
            // When a key is replaced or removed, its old recorded size comes off the total first,
            // so currentSize never counts it twice.
            if (softCache.containsKey(key)) {
                currentSize -= sizeOf(key);
            }
            if (bm != null) {
                long nSize = byteSize(bm);
                softCache.put(key, new SoftReference<Bitmap>(bm));
                sizeMap.put(key,nSize);
                currentSize += nSize;
            } else {
                softCache.remove(key);
                sizeMap.remove(key);
            }
            if (currentSize > maxSize) {
                // evict least recently used entries until the cache fits again
                synchronized (softCache) {
                    // Removal walks from the oldest entry. A single bitmap larger than maxSize
                    // empties the whole map, the new entry included, because the loop stops only
                    // when the total fits or nothing is left.
                    Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = softCache.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
                        currentSize -= sizeOf(entry.getKey());
                        sizeMap.remove(entry.getKey());
                        iterator.remove();
                        if (currentSize <= maxSize) {
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    public synchronized void clear() {
        softCache.clear();
        sizeMap.clear();
        currentSize = 0;
    }

    private long sizeOf(String key){
        Long size = sizeMap.get(key);
        return size==null?0:size;
    }

    private long byteSize(Bitmap b) {
        return b == null || b.isRecycled() ? 0 : b.getByteCount();
    }


}
