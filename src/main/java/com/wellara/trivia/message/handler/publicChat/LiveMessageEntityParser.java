/*
 * Builds a LiveMessageEntity from org.json by hand. The scalar fields use opt getters, so a
 * missing key gives 0 or an empty string, and a null object yields an entity with all defaults.
 */
package com.wellara.trivia.message.handler.publicChat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMessageEntityParser implements Serializable {
	public static LiveMessageEntity parser(JSONObject jsonObject) {
		LiveMessageEntity messageEntity = new LiveMessageEntity();

		if (jsonObject != null) {
			messageEntity.userid = jsonObject.optInt("userid");
			messageEntity.dest = jsonObject.optInt("dest");
			messageEntity.p = jsonObject.optString("p");
			messageEntity.liveid = jsonObject.optString("liveid");

			JSONArray jsonArray = jsonObject.optJSONArray("ms");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element becomes a message tagged with the entity's liveid. A non-object
					// element reaches the factory as null, and any null result is dropped.
					PublicMessage message = PublicMessageFactory.create(messageEntity.liveid, jsonArray.optJSONObject(i));
					if (message != null) messageEntity.publicMessages.add(message);
				}
			}
		}
		return messageEntity;
	}
}
