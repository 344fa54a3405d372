/*
 * Keeps at most one broadcast connection, created only for a logged-in user, and points it at a
 * live room. subscribe either creates and starts a connection for the given live id, or moves the
 * existing connection to that id and resets it. unsubscribe shuts the connection down and clears
 * it. Each received message is parsed as JSON, tagged as a broadcast, and passed to the room
 * connection.
 */
package com.wellara.trivia.connection.broadcast;

import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.connection.util.JsonUtils;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 广播链接管理
 */

public class BroadcastManager {

    private static final Object LOCK = new Object();
    private static SaConnectionHolder current = null;

    public static SaConnectionHolder getCurrent() {
        synchronized (LOCK) {
            return current;
        }
    }

    public static void subscribe(String liveId) {
        // When the user is logged out this does nothing, because the connection's session is the
        // user's uid.
        if (UserManager.getInstance().isLoggedIn()) {
            LogUtils.log(true, "发起订阅", liveId);
            SaConnectionHolder connection = getCurrent();
            if (connection == null) {
                connection = createConnection();
                // The live id is set before start, so the connection starts out pointed at this
                // room.
                connection.setLiveId(liveId);
                connection.start();
                synchronized (LOCK) {
                    // The holder is stored only after start has been called on it.
                    current = connection;
                }
            } else {
                // For a connection that already exists, the room is switched first. resetState
                // then resends the subscription, starts the connection again, or reconnects,
                // depending on its state.
                connection.setLiveId(liveId);
                // 已经有连接了
                connection.resetState();
            }
        }
    }

    private static SaConnectionHolder createConnection() {
        LogUtils.log(true, "创建广播链接");
        // The user's uid becomes the session, and the configured server address is passed as the
        // constructor's key argument.
        return new SaConnectionHolder(UInt32.of(UserManager.getInstance().getUid()),
                NetworkConfig.getInstance().getServerAddress(), new Action1<String>() {
            @Override
            public void call(String s) {
                JSONObject messageObj = JsonUtils.parseObject(s);
                // A message that JsonUtils cannot turn into an object gives null and is dropped.
                if (messageObj != null) {
                    try {
                        // 标记是广播的消息
                        messageObj.put("CHECK_LIVEID", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RoomConnection.pushMessage(messageObj);
                }
            }
        });
    }

    public static void unsubscribe() {
        SaConnectionHolder connection = getCurrent();
        // Only a connection that is not already shut down gets shut down. current is set to null
        // in both cases.
        if (connection != null && !connection.isShutdown()) {
            connection.shutdown();
        }
        synchronized (LOCK) {
            current = null;
        }
    }

}
