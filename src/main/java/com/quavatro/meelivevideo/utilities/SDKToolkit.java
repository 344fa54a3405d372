/*
 * Stores the application context of whatever Context is passed, so an Activity isn't kept; null
 * clears it.
 */
package com.quavatro.meelivevideo.utilities;

import android.content.Context;

/**
 * 视频 SDK 的全局上下文
 */
public class SDKToolkit {
    private static volatile Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }
}
