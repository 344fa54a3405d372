/*
 * Logs each activity start and stop by the activity's simple class name. Once registered, it also
 * logs a status report every five seconds. The report gives the network type, availability and
 * connectivity, then the uid with the user connection state, then the uid with the broadcast
 * connection state. There is one shared instance. Each call to register adds the lifecycle
 * callbacks again and starts another periodic report, so register is meant to be called once.
 */
package com.wellara.trivia.connection;

import android.app.Activity;
import android.app.Application;

import com.wellara.trivia.connection.broadcast.BroadcastManager;
import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.android.ActivityLifecycleCallbacksAdapter;
import com.quavatro.ingkee.base.utils.android.Networks;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 界面生命周期监听器, 并定时打印网络与链接状态
 */
class ActivityLifecycleMonitor extends ActivityLifecycleCallbacksAdapter {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        LogUtils.log(true, "page onStart: ", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        LogUtils.log(true, "page onStop: ", activity.getClass().getSimpleName());
    }

    private ActivityLifecycleMonitor() {
    }

    public static ActivityLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);

        // 启动一个调度打印报告
        RxExecutors.Computation.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                LogUtils.log(true, "NetWorkReport: 网络类型：%s, isAvailable: %s, isConnected: %s",
                        Networks.getNetworkType(),
                        Networks.isAvailable(),
                        Networks.isConnected());

                LogUtils.log(true, "uid: %s, 用户链接状态: %s",
                        UserManager.getInstance().getUid(),
                        ConnectionManager.getCurrent());

                // This prints the broadcast holder's toString, which shows live id, server ip and
                // port, and state. It prints null when there is no subscription.
                LogUtils.log(true, "uid: %s, 广播链接状态: %s",
                        UserManager.getInstance().getUid(),
                        BroadcastManager.getCurrent());
            }
        }, 5, 5, TimeUnit.SECONDS);
    }
}
