/*
 * Parses JSON with one shared Gson instance into an object or a list, and logs and returns null
 * when Gson throws a runtime exception.
 */
package com.quavatro.ingkee.base.utils.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.List;

/**
 * Gson parsing that answers null instead of throwing on bad JSON.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtils.error(e, "fromJson failed, type: %s, json: %s", type, json);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json, Class<T> type) {
        try {
            // TypeToken.getParameterized builds the type List<type> at runtime, so Gson fills the
            // list with instances of the given class.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        } catch (RuntimeException e) {
            LogUtils.error(e, "parseList failed, type: %s, json: %s", type, json);
            return null;
        }
    }
}
