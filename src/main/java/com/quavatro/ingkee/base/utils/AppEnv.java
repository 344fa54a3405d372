package com.quavatro.ingkee.base.utils;

import android.content.ContentResolver;

/**
 * ContextUtils under the name the cross-process code imports; it reads the same static and adds
 * the content resolver.
 */
public final class AppEnv extends ContextUtils {

    private AppEnv() {
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }
}
