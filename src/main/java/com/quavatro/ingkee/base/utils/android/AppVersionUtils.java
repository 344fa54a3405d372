/*
 * Reads the installed package's PackageInfo through PackageManager on every call and takes one
 * field from it.
 */
package com.quavatro.ingkee.base.utils.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * versionName / versionCode of the installed package ("" and 0 when it cannot be read).
 */
public final class AppVersionUtils {

    private AppVersionUtils() {
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing versionName is treated like an unreadable package.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The int versionCode field is deprecated in newer APIs, hence the suppression.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 request only the basic fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
