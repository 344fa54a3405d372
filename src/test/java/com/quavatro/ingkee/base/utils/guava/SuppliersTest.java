package com.quavatro.ingkee.base.utils.guava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** b(a(x)) is how the app builds its lazy singletons (tracker, channel info, process checks). */
public class SuppliersTest {

    @Test
    public void memoizedSupplierComputesOnceAcrossThreads() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final Supplier<Object> lazy = Suppliers.b(Suppliers.a(new Supplier<Object>() {
            @Override
            public Object get() {
                calls.incrementAndGet();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                return new Object();
            }
        }));
        final CountDownLatch start = new CountDownLatch(1);
        final List<Object> seen = new ArrayList<Object>();
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < 8; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        start.await();
                    } catch (InterruptedException ignored) {
                    }
                    Object value = lazy.get();
                    synchronized (seen) {
                        seen.add(value);
                    }
                }
            });
            t.start();
            threads.add(t);
        }
        start.countDown();
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(1, calls.get());
        for (Object value : seen) {
            assertSame(lazy.get(), value);
        }
    }

    @Test
    public void nullIsMemoizedToo() {
        final AtomicInteger calls = new AtomicInteger();
        Supplier<String> lazy = Suppliers.a(new Supplier<String>() {
            @Override
            public String get() {
                calls.incrementAndGet();
                return null;
            }
        });
        lazy.get();
        lazy.get();
        assertEquals(1, calls.get());
    }
}
