/*
 * Static helpers for the room's long connection: join opens it for a live id, leave drops the
 * broadcast subscription, and processContent sends a public chat message.
 */
package com.wellara.trivia.room;

import android.text.TextUtils;

import com.wellara.trivia.connection.broadcast.BroadcastManager;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.connection.status.Commands;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间长连接：进房、离房、发送公屏消息
 */
public class RoomMessageHelper {
    /**
     * 公屏消息：cmd 3，{"b":{"ev":"c.pub"},"c":内容,"tp":类型}
     */
    static final String EV_PUBLIC = "c.pub";

    public static void join(String liveId) {
        // An empty live id is ignored, so no connection is created.
        if (!TextUtils.isEmpty(liveId)) {
            RoomConnection.create(liveId, "room", 0);
        }
    }

    /**
     * Only the current room can be left; its broadcast subscription is closed.
     */
    public static void leave(String liveId) {
        RoomConnection current = RoomConnection.getCurrent();
        // TextUtils.equals treats two nulls as equal, so leave(null) matches a current connection
        // whose liveId is null.
        if (current != null && TextUtils.equals(current.liveId, liveId)) {
            BroadcastManager.unsubscribe();
        }
    }

    public static void processContent(String content, int type) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("b", new JSONObject().put("ev", EV_PUBLIC));
            msg.put("c", content);
            msg.put("tp", type);
        } catch (JSONException ignored) {
        }
        RoomConnection.sendMessage(Commands.commandThree, msg);
    }
}
