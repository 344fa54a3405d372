package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.log.LogUtils;

import rx.functions.Action1;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;

/**
 * Called first thing at app start: errors RxJava cannot deliver (thrown in a scheduled task or
 * after unsubscribe) are logged, then passed on to the registered RxJavaErrorHandler.
 */
public final class RxInitializer {

    private static boolean initialized;

    private RxInitializer() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        RxJavaHooks.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                LogUtils.error(e, "RxJava undeliverable error");
                RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
            }
        });
    }
}
