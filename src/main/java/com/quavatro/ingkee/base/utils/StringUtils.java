package com.quavatro.ingkee.base.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
