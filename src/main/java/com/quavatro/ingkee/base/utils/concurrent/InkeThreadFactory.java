/*
 * Makes threads named prefix plus a running number, with the given daemon flag and an Android
 * priority that each thread applies to itself when it starts.
 */
package com.quavatro.ingkee.base.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named prefix + number, running at the given Android thread priority
 * (android.os.Process.THREAD_PRIORITY_*).
 */
public class InkeThreadFactory implements ThreadFactory {

    private final String namePrefix;
    private final int priority;
    private final boolean daemon;
    /**
     * Shared by all threads of this factory, so names run prefix1, prefix2 and so on; it is atomic
     * because pools may create threads concurrently.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public InkeThreadFactory(String namePrefix, int priority, boolean daemon) {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no thread id this call sets the priority of the calling thread, which
                    // is why it runs inside the new thread rather than in newThread.
                    Process.setThreadPriority(priority);
                } catch (Throwable ignored) {
                    // Priority is a hint; the task still runs.
                }
                r.run();
            }
        }, namePrefix + count.getAndIncrement());
        thread.setDaemon(daemon);
        return thread;
    }
}
