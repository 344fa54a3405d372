/*
 * Static holder of the app-wide Context and Application, filled by setContext and setApplication
 * and read by many static helpers. Most getters dereference the context directly, so they need
 * setContext to have run first and throw NullPointerException otherwise. application() and isDebug
 * return null or false instead.
 */
package com.quavatro.ingkee.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The one holder of the application context. TriviaApplication sets it in attachBaseContext and
 * again in onCreate; AppContext and AppEnv read the same static.
 */
public class ContextUtils {

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    private static volatile Context context;
    private static volatile Application application;

    protected ContextUtils() {
    }

    public static void setContext(Context base) {
        context = base;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * Prefers the explicitly set Application, then a context that is one, then that context's
     * application context; returns null when none fits.
     */
    static Application application() {
        if (application != null) {
            return application;
        }
        Context ctx = context;
        if (ctx instanceof Application) {
            return (Application) ctx;
        }
        return ctx != null && ctx.getApplicationContext() instanceof Application
                ? (Application) ctx.getApplicationContext() : null;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        // Reads the same field as getContext; either name may be used.
        return context;
    }

    public static String getString(int resId, Object... formatArgs) {
        // With no arguments the plain lookup is used, so a literal percent sign in the string is
        // not treated as a format specifier.
        return formatArgs == null || formatArgs.length == 0
                ? context.getString(resId) : context.getString(resId, formatArgs);
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public static ApplicationInfo getApplicationInfo() {
        return context.getApplicationInfo();
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * True for a debuggable build (android:debuggable / FLAG_DEBUGGABLE).
     */
    public static boolean isDebug() {
        // Read once into a local so the null check and the use see the same value.
        Context ctx = context;
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
