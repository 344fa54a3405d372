/*
 * Finds this process's name and whether a named process is in the foreground. The name is looked
 * up with Application.getProcessName on API 28 and later, then by matching this pid among running
 * processes, then by falling back to the package name. The result is cached in a volatile static.
 */
package com.quavatro.ingkee.base.utils.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.quavatro.ingkee.base.utils.ContextUtils;

import java.util.List;

public final class Processes {

    /**
     * Stays null until the first successful lookup; a null result is not stored, so a later call
     * retries.
     */
    private static volatile String processName;

    private Processes() {
    }

    /**
     * Name of this process, e.g. "com.wellara.trivia" or "com.wellara.trivia:pushservice".
     */
    public static String getProcessName() {
        // Two threads may both look it up at first; both store the same name.
        String name = processName;
        if (name == null) {
            name = readProcessName();
            processName = name;
        }
        return name;
    }

    private static String readProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        Context context = ContextUtils.getContext();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // The package name is also the default name of the main process.
        return context.getPackageName();
    }

    /**
     * True when the process named pkg is in the foreground (visible to the user).
     */
    public static boolean isProcessShowing(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the first process with that name decides; a name that is not found gives false.
            if (info.processName != null && info.processName.equals(pkg)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
