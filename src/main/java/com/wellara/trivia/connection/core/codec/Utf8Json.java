/*
 * Static helpers that convert strings to UTF-8 bytes and back through one cached charset, and
 * parse text into a JSONObject.
 */
package com.wellara.trivia.connection.core.codec;

import android.support.annotation.RestrictTo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utf8Json {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encodeUtf8(String inputText) {
        return inputText.getBytes(UTF8);
    }

    public static String decodeUtf8(byte[] bytes) {
        return new String(bytes, UTF8);
    }

    /**
     * Malformed text cannot be recovered here: the checked JSONException is rethrown unchecked, so
     * callers must pass text that is already known to be a JSON object.
     */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
