/*
 * Counts activity resumes and pauses in two static counters; the app counts as foreground while
 * resumes outnumber pauses.
 */
package cn.xiaoneng.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计已启动/已恢复的 Activity 数量, 用于判断应用是否在前台。
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, and they change only while an instance is registered for lifecycle callbacks.
     */
    private static int resumed;
    private static int paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Example: A resumes (1,0), A pauses (1,1), B resumes (2,1); 2 > 1 gives true.
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
