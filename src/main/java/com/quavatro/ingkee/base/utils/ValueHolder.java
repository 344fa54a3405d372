package com.quavatro.ingkee.base.utils;

/**
 * A mutable box, e.g. for a value changed from inside an anonymous class.
 */
public final class ValueHolder<T> {

    private volatile T value;

    private ValueHolder(T value) {
        this.value = value;
    }

    public static <T> ValueHolder<T> of(T value) {
        return new ValueHolder<T>(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
