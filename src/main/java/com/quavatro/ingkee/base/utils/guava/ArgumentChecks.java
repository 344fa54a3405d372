/*
 * Throws IllegalArgumentException when a condition is false, with or without a message; a true
 * condition returns with no effect.
 */
package com.quavatro.ingkee.base.utils.guava;

public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
