/*
 * Holds two values fixed through create(); getFirst reads the first, and toString shows both, e.g.
 * Pair(1, x).
 */
package com.quavatro.ingkee.base.utils.pair;

/**
 * An immutable pair of two values.
 */
public final class Pair<A, B> {

    private final A first;
    private final B second;

    /**
     * Private, so create() is the only way to make a pair.
     */
    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    public A getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return "Pair(" + first + ", " + second + ")";
    }
}
