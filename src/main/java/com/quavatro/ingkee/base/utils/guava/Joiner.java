/*
 * Builds immutable joiners: on() fixes the separator, useForNull() returns a new joiner that also
 * fixes the null text, and join() writes the parts with the separator between each pair.
 */
package com.quavatro.ingkee.base.utils.guava;

/**
 * Joins values with a separator: Joiner.on(", ").useForNull("NULL").join(a, b, c).
 * Without useForNull a null value throws NullPointerException.
 */
public final class Joiner {

    private final String separator;
    private final String nullText;

    private Joiner(String separator, String nullText) {
        this.separator = separator;
        this.nullText = nullText;
    }

    public static Joiner on(String separator) {
        return new Joiner(Preconditions.checkNotNull(separator), null);
    }

    public Joiner useForNull(String nullText) {
        return new Joiner(separator, Preconditions.checkNotNull(nullText));
    }

    public String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            Object part = parts[i];
            // A null part with no null text set throws NullPointerException here; with ", " and
            // useForNull("-"), join("a", null) gives "a, -", and no parts give "".
            sb.append(part != null ? part.toString() : Preconditions.checkNotNull(nullText));
        }
        return sb.toString();
    }
}
