package com.quavatro.ingkee.base.utils.cast;

public final class CastUtils {

    private CastUtils() {
    }

    /**
     * The object as a T, or null when it is null or of another type.
     */
    public static <T> T cast(Object o, Class<T> type) {
        return type.isInstance(o) ? type.cast(o) : null;
    }
}
