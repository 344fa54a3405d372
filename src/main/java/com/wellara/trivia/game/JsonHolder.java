/*
 * Event wrapper for a JSONObject; GameJsonObserver posts one for each non-null "s.dd" message.
 */
package com.wellara.trivia.game;

import org.json.JSONObject;

public class JsonHolder {
    public JSONObject json;

    public JsonHolder(JSONObject json) {
        this.json = json;
    }
}
