/*
 * Forwards room JSON messages whose function id is "s.dd" to the default EventBus, wrapped in a
 * JsonHolder; null JSON and other ids are dropped.
 */
package com.wellara.trivia.game;

import com.wellara.trivia.connection.room.JsonMessageObserver;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class GameJsonObserver extends JsonMessageObserver {
    @Override
    public void onJsonMessage(String functionId, JSONObject json) {
        if (json != null && "s.dd".equals(functionId)) {
            EventBus.getDefault().post(new JsonHolder(json));
        }
    }
}
