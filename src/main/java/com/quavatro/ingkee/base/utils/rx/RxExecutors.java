package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Runs work on RxJava's schedulers: Io = Schedulers.io() for blocking work, Computation =
 * Schedulers.computation() for timers and short CPU work. Each call gets its own worker; the
 * Subscription returned cancels what is still pending. A task that throws is logged, and a
 * periodic task keeps its schedule.
 */
public enum RxExecutors {
    Io {
        @Override
        Scheduler scheduler() {
            return Schedulers.io();
        }
    },
    Computation {
        @Override
        Scheduler scheduler() {
            return Schedulers.computation();
        }
    };

    abstract Scheduler scheduler();

    public Subscription delay(Action0 action, long delay, TimeUnit unit) {
        final Scheduler.Worker worker = scheduler().createWorker();
        worker.schedule(once(worker, action), delay, unit);
        return worker;
    }

    public Subscription delay(Runnable runnable, long delay, TimeUnit unit) {
        return delay(toAction(runnable), delay, unit);
    }

    public Subscription schedulePeriodically(Action0 action, long initialDelay, long period, TimeUnit unit) {
        final Scheduler.Worker worker = scheduler().createWorker();
        worker.schedulePeriodically(guarded(action), initialDelay, period, unit);
        return worker;
    }

    public Subscription schedulePeriodically(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return schedulePeriodically(toAction(runnable), initialDelay, period, unit);
    }

    public void execute(Runnable runnable) {
        submit(runnable);
    }

    public Subscription submit(Runnable runnable) {
        final Scheduler.Worker worker = scheduler().createWorker();
        worker.schedule(once(worker, toAction(runnable)));
        return worker;
    }

    private static Action0 toAction(final Runnable runnable) {
        return new Action0() {
            @Override
            public void call() {
                runnable.run();
            }
        };
    }

    private static Action0 guarded(final Action0 action) {
        return new Action0() {
            @Override
            public void call() {
                try {
                    action.call();
                } catch (Throwable e) {
                    LogUtils.error(e, "RxExecutors task failed: %s", action);
                }
            }
        };
    }

    /**
     * Runs the action, then releases the worker (its thread goes back to the pool).
     */
    private static Action0 once(final Scheduler.Worker worker, final Action0 action) {
        final Action0 task = guarded(action);
        return new Action0() {
            @Override
            public void call() {
                try {
                    task.call();
                } finally {
                    worker.unsubscribe();
                }
            }
        };
    }
}
