package com.quavatro.ingkee.base.utils;

import com.google.gson.Gson;

/**
 * Turns any object into text for logs: plain values as they are, anything else as JSON, and
 * toString() when JSON fails.
 */
public final class ObjectFormatter {

    private static final Gson GSON = new Gson();

    private ObjectFormatter() {
    }

    public static String format(Object o) {
        if (o == null || o instanceof CharSequence || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        try {
            return GSON.toJson(o);
        } catch (Throwable e) {
            return String.valueOf(o);
        }
    }
}
