/*
 * Byte-bounded LRU cache of bitmaps: sizeOf charges each entry its getByteCount, so on a 256 MB
 * heap limit the cache holds about 32 MB before evicting the least recently used.
 */
package com.wellara.trivia.profile.dialog;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 缩略图内存缓存，按字节数限制为最大内存的 1/8
 */
public class BitmapMemoryCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache throws on null keys or values, so nulls are silently dropped here.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
