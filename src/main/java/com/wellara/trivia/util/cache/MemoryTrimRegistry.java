/*
 * Bridges Android's low-memory callback to Fresco: Fresco registers its trimmable caches here, and
 * when the system reports low memory, every registered trimmable is trimmed with a type chosen by
 * whether the app's process is showing. One lock guards the set for registration, removal and the
 * trim loop.
 */
package com.wellara.trivia.util.cache;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.Processes;

import java.util.HashSet;
import java.util.Set;

class MemoryTrimRegistry implements ComponentCallbacks, MemoryTrimmableRegistry {

    /**
     * A set, so registering the same trimmable twice keeps one entry and yields one trim call.
     */
    private final Set<MemoryTrimmable> trimmables = new HashSet<>();

    private final Object lock = new Object();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.add(trimmable);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        synchronized (lock) {
            trimmables.remove(trimmable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // NOP
    }

    @Override
    public void onLowMemory() {
        Context context = ContextUtils.getContext();
        String pkg = context.getPackageName();
        // Computed before taking the lock, so the process check does not keep registration callers
        // waiting.
        MemoryTrimType trimType = Processes.isProcessShowing(context, pkg) ? MemoryTrimType.OnSystemLowMemoryWhileAppInForeground : MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
        synchronized (lock) {
            for (MemoryTrimmable trimmable : trimmables) {
                trimmable.trim(trimType);
            }
        }
    }

}
