package com.quavatro.ingkee.base.utils.concurrent;

import android.os.Process;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared pools, created on first use: io for blocking disk/network work, cpu (one thread per
 * core) for computation such as image decoding.
 */
public final class ExecutorPools {

    public static final Supplier<Executor> io = Suppliers.b(Suppliers.a(new Supplier<Executor>() {
        @Override
        public Executor get() {
            return Executors.newCachedThreadPool(new InkeThreadFactory("Inke-IO-", Process.THREAD_PRIORITY_BACKGROUND, true));
        }
    }));

    public static final Supplier<Executor> cpu = Suppliers.b(Suppliers.a(new Supplier<Executor>() {
        @Override
        public Executor get() {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            return Executors.newFixedThreadPool(cores, new InkeThreadFactory("Inke-CPU-", Process.THREAD_PRIORITY_BACKGROUND, true));
        }
    }));

    private ExecutorPools() {
    }
}
