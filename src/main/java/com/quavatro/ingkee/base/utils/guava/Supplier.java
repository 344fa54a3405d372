package com.quavatro.ingkee.base.utils.guava;

/**
 * Gives a value of type T on demand.
 */
public interface Supplier<T> {
    T get();
}
