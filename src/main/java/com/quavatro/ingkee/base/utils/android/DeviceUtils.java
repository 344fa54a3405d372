package com.quavatro.ingkee.base.utils.android;

import android.os.Build;

public final class DeviceUtils {

    /**
     * Since Android 4.2 the preferred-APN table can be read only by system apps, so the APN is
     * taken from the NetworkInfo instead of a query.
     */
    public static boolean skipApnQuery = Build.VERSION.SDK_INT >= 17;

    private DeviceUtils() {
    }
}
