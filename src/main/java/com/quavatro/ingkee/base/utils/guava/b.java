package com.quavatro.ingkee.base.utils.guava;

/**
 * State check under the short name the callers use: b(false) throws IllegalStateException.
 */
public final class b {

    private b() {
    }

    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
