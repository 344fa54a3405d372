/*
 * Holds one room message envelope: user and destination ids, p, the live id, and the public
 * messages parsed from its ms array. The SerializedName maps ms for Gson, while parse reads the
 * same keys by hand with org.json.
 */
package com.wellara.trivia.message.publicChat;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMessageEntity implements ProguardKeep {
    public int userId;
    public int dest;
    public String p;
    public String liveid;
    @SerializedName("ms")
    public List<PublicMessage> publicMessages = new ArrayList<>();

    /**
     * Never returns null: a null object yields an entity with default fields and an empty list.
     */
    public static LiveMessageEntity parse(JSONObject jsonObject) {
        LiveMessageEntity liveMessageModel = new LiveMessageEntity();

        if (jsonObject != null) {
            liveMessageModel.userId = jsonObject.optInt("userid");
            liveMessageModel.dest = jsonObject.optInt("dest");
            liveMessageModel.p = jsonObject.optString("p");
            liveMessageModel.liveid = jsonObject.optString("liveid");
            JSONArray array = jsonObject.optJSONArray("ms");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = array.optJSONObject(i);
                    // liveid is read before the loop, so every message gets the envelope's live
                    // id; entries that are not objects or that PublicMessage.parse rejects are
                    // skipped, so the list can be shorter than ms.
                    PublicMessage message = PublicMessage.parse(liveMessageModel.liveid, temp);
                    if (message != null) {
                        liveMessageModel.publicMessages.add(message);
                    }
                }
            }
        }

        return liveMessageModel;
    }
}
