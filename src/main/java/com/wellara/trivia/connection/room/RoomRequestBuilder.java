/*
 * Builds the inner "b" request object. "ev" is always set, and "id" only when the given id is
 * non-empty, so buildRequest("", "c.jr") yields {"ev":"c.jr"}.
 */
package com.wellara.trivia.connection.room;

import com.quavatro.ingkee.base.utils.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RoomRequestBuilder {
    static JSONObject buildRequest(String id, String ev) {
        JSONObject json = new JSONObject();

        try {
            if (!StringUtils.isEmpty((CharSequence) id)) {
                json.put("id", id);
            }
            json.put("ev", ev);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
