package com.quavatro.ingkee.base.utils.guava;

/**
 * A Supplier under the name the connection code uses for values read again on every use.
 */
public interface ValueSupplier<T> extends Supplier<T> {
}
