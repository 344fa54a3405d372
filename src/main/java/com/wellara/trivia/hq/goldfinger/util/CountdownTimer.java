/*
 * Thin wrapper over CountdownUtils.startCountdown; the caller keeps the returned Subscription as
 * the handle to stop the countdown early.
 */
package com.wellara.trivia.hq.goldfinger.util;

import com.wellara.trivia.util.CountdownUtils;

import rx.Subscription;

/**
 * 答题倒计时：每秒在主线程回调一次剩余秒数，最后一次为 0
 */
public class CountdownTimer {

    public interface CountdownListener extends CountdownUtils.TickListener {
    }

    public static Subscription start(int seconds, CountdownListener listener) {
        return CountdownUtils.startCountdown(seconds, listener);
    }
}
