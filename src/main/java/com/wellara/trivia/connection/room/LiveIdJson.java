/*
 * Decides whether a pushed JSON message belongs to a given room by its "liveid" field. A missing
 * field or the value "0" matches every room.
 */
package com.wellara.trivia.connection.room;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.json.JSONObject;

class LiveIdJson {
    static boolean isLiveIdMatch(JSONObject msgJson, @NonNull String liveId) {
        if (msgJson == null) return false;
        String msgLiveId = getLiveId(msgJson);
        if (TextUtils.equals(msgLiveId, liveId)) return true;
        if (TextUtils.equals(msgLiveId, "0")) return true;
        return false;
    }

    static String getLiveId(@NonNull JSONObject msgJson) {
        return msgJson.optString("liveid", "0");
    }
}
