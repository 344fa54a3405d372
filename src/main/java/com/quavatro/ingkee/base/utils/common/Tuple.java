/*
 * Holds two values fixed at construction and reads them back through first() and second();
 * toString shows them as (first, second), e.g. (1, x).
 */
package com.quavatro.ingkee.base.utils.common;

/**
 * An immutable pair of two values.
 */
public class Tuple<A, B> {

    private final A first;
    private final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
