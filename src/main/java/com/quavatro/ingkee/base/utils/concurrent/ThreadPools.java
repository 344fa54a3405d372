/*
 * Holds one shared, lazily created background pool and a helper that builds a fixed-size pool with
 * the caller's thread factory.
 */
package com.quavatro.ingkee.base.utils.concurrent;

import android.os.Process;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadPools {

    /**
     * Shared background pool (e.g. EventBus async delivery), created on first use.
     */
    public static final Supplier<ExecutorService> EXECUTOR = Suppliers.b(Suppliers.a(new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            // Runs only on the first EXECUTOR.get(), under the lock that Suppliers.b adds, so
            // every caller shares one pool; its cached threads are daemons at background priority.
            return Executors.newCachedThreadPool(new InkeThreadFactory("Inke-Pool-", Process.THREAD_PRIORITY_BACKGROUND, true));
        }
    }));

    private ThreadPools() {
    }

    public static Executor newThreadPool(int threads, ThreadFactory factory) {
        return Executors.newFixedThreadPool(threads, factory);
    }
}
