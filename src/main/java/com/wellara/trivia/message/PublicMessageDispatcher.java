/*
 * Handles room messages of type "s.m" or "s.pb" by parsing them into a LiveMessageEntity and
 * posting each resulting PublicMessage to the default EventBus, one event per message in list
 * order. Null payloads and all other types are ignored.
 */
package com.wellara.trivia.message;

import com.wellara.trivia.connection.room.JsonMessageObserver;
import com.wellara.trivia.message.publicChat.LiveMessageEntity;
import com.wellara.trivia.message.publicChat.PublicMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@Deprecated
class PublicMessageDispatcher extends JsonMessageObserver {
    @Override
    public void onJsonMessage(String type, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if ("s.m".equals(type) || "s.pb".equals(type)) {
            LiveMessageEntity entity = LiveMessageEntity.parse(jsonObject);
            if (entity == null) {
                return;
            }
            for (PublicMessage message : entity.publicMessages) {
                EventBus.getDefault().post(message);
            }
        }
    }
}
