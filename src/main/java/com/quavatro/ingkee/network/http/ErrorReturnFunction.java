/*
 * Adapter that turns a thrown error into a fallback value.
 */
package com.quavatro.ingkee.network.http;

import rx.functions.Func1;

/**
 * 给 Observable.onErrorReturn 用：把错误换成 handleError 的返回值
 */
public abstract class ErrorReturnFunction<T> implements Func1<Throwable, T> {

    /**
     * final, so subclasses implement only handleError.
     */
    @Override
    public final T call(Throwable throwable) {
        return handleError(throwable);
    }

    public abstract T handleError(Throwable throwable);
}
