/*
 * Lenient JSON helpers that return null instead of throwing when the text or structure does not
 * fit. The bus_buf helpers pull the "bus_buf" string out of a message's JSON text.
 */
package com.wellara.trivia.connection.util;

import android.support.annotation.Nullable;

import com.wellara.trivia.connection.core.message.InkeMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    @Nullable
    public static JSONObject parseObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Nullable
    public static JSONArray parseArray(String jsonString) {
        try {
            return new JSONArray(jsonString);
        } catch (JSONException ignored) {
            return null;
        }
    }

    @Nullable
    public static JSONObject getObjectAt(JSONArray array, int index) {
        try {
            // Returns null when the index is out of range or the element is not an object. The
            // array itself must be non-null.
            return array.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String extractBusBuf(String inkeJsonBody) {
        String busBuf = null;
        try {
            // Android's getString coerces non-string values such as numbers to text. A missing key
            // or unparsable body leaves busBuf null.
            busBuf = new JSONObject(inkeJsonBody).getString("bus_buf");
        } catch (JSONException e) {
        }
        return busBuf;
    }

    /**
     * A null message yields null. Otherwise the message text is parsed, so the default empty text
     * also gives null.
     */
    public static String getBusBuf(InkeMessage inkeMessage) {
        String busBuf = null;
        if (inkeMessage == null) {
            return busBuf;
        }
        return JsonUtils.extractBusBuf(inkeMessage.text);
    }

}
