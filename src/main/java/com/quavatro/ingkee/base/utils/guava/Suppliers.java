package com.quavatro.ingkee.base.utils.guava;

/**
 * Callers write b(a(supplier)): a lazy value computed once, safe to read from any thread.
 */
public final class Suppliers {

    private Suppliers() {
    }

    /**
     * Memoize: the delegate is asked on the first get() only, later calls answer the same value.
     * Not synchronized by itself; wrap it with b() when several threads read it.
     */
    public static <T> Supplier<T> a(final Supplier<T> delegate) {
        return new Supplier<T>() {
            private boolean done;
            private T value;

            @Override
            public T get() {
                if (!done) {
                    value = delegate.get();
                    done = true;
                }
                return value;
            }
        };
    }

    /**
     * Synchronized: one get() at a time.
     */
    public static <T> Supplier<T> b(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public synchronized T get() {
                return delegate.get();
            }
        };
    }
}
