/*
 * Counts Activities between onActivityStarted and onActivityStopped. Every access to the counter
 * holds the PageTracker class monitor, the same lock the static synchronized methods use.
 */
package com.quavatro.inke.base.track;

import android.app.Activity;
import android.app.Application;

import com.quavatro.ingkee.base.utils.android.ActivityLifecycleCallbacksAdapter;

/**
 * 记录本进程是否有页面在前台：init(Application) 注册生命周期回调后，有任一 Activity 处于 started
 * 状态时 isPageShowing() 为 true。
 */
public class PageTracker {

    /**
     * Started minus stopped Activities since init; never negative.
     */
    private static int startedCount;
    private static boolean registered;

    private PageTracker() {
    }

    /**
     * 重复调用只注册一次。
     */
    public static synchronized void init(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (PageTracker.class) {
                    startedCount++;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (PageTracker.class) {
                    // Activities started before init were never counted, so their stop could push
                    // the count below zero; this check floors it at 0.
                    if (startedCount > 0) {
                        startedCount--;
                    }
                }
            }
        });
    }

    public static synchronized boolean isPageShowing() {
        return startedCount > 0;
    }
}
