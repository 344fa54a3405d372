/*
 * Tells Fresco how large its bitmap memory cache may be, deriving the byte limit from the device's
 * per-app memory class each time Fresco asks. Entries are capped at 256, and the eviction queue
 * and entry-size limits are left at Integer.MAX_VALUE.
 */
package com.wellara.trivia.util.cache;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.quavatro.ingkee.base.utils.ContextUtils;

class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final ActivityManager activityManager;

    MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        return createParams();
    }

    public MemoryCacheParams createParams() {
        int maxCacheSize = computeMaxCacheSize();
        if (ContextUtils.isDebug()) {
            Log.e("BitmapMemoryCache", "maxCacheSize = " + maxCacheSize);
        }
        return new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /*
     * 4MB below 32MB memory class, 6MB below 64MB, else a fifth of it up to 40MB
     */
    private int computeMaxCacheSize() {
        // memoryClass is in megabytes; 192 gives 201326592 bytes, whose fifth, 40265318, is under
        // the 40 MiB cap, while 256 gives a fifth above 41943040, so the cap applies.
        int memoryClass = activityManager.getMemoryClass();
        int maxSize = Math.min(memoryClass * 1024 * 1024, Integer.MAX_VALUE);
        if (maxSize < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (maxSize < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return Math.min(40 * 1024 * 1024, maxSize / 5);
        }
    }
}
