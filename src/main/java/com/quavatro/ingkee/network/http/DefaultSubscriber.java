/*
 * Subscriber that ignores results and completion.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * 只关心副作用时用的订阅者：结果忽略，错误只记日志，不会抛出
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
    private final String tag;

    public DefaultSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // The constructor's tag becomes the log message, with the exception's stack trace
        // attached.
        Log.w("DefaultSubscriber", tag, e);
    }

    @Override
    public void onNext(T t) {
    }
}
