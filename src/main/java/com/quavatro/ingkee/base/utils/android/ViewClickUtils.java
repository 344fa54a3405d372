package com.quavatro.ingkee.base.utils.android;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click throttle: a second click on the same view within 500 ms is dropped.
 * isFastDoubleClick answers true for a click to drop; the other names answer true for a click
 * to handle.
 */
public final class ViewClickUtils {

    static final long MIN_INTERVAL_MS = 500;

    private static final Map<View, Long> lastClicks = new WeakHashMap<View, Long>();

    private ViewClickUtils() {
    }

    public static synchronized boolean isFastDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        if (last != null && now - last < MIN_INTERVAL_MS) {
            return true;
        }
        lastClicks.put(view, now);
        return false;
    }

    public static boolean isSingleClick(View view) {
        return !isFastDoubleClick(view);
    }

    public static boolean isValidClick(View view) {
        return !isFastDoubleClick(view);
    }

    public static boolean isClickAllowed(View view) {
        return !isFastDoubleClick(view);
    }
}
