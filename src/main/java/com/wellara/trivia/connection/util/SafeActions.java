package com.wellara.trivia.connection.util;

import com.quavatro.ingkee.base.utils.log.LogUtils;

import rx.functions.Action1;

public class SafeActions {

    // Wraps an action so that anything it throws is logged instead of propagated.
    public static <T> Action1<T> safe(final Action1<T> action) {
        return new Action1<T>() {
            @Override
            public void call(T t) {
                // Errors are caught as well, so the caller never sees any failure of the wrapped
                // action.
                try {
                    action.call(t);
                } catch (Throwable e) {
                    LogUtils.log("Actions", "SAFE ACTION break down: ", e);
                }
            }
        };
    }

}
