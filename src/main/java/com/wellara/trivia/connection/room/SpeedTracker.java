/*
 * Measures the time from starting a room connection to a successful enter response.
 * markConnectStart records a wall-clock start, and report sends start, end, room, user uid, server
 * host and port as a tracking event. The start time is shared static state, so a newer room
 * overwrites it, and a report before any start sends -1.
 */
package com.wellara.trivia.connection.room;

import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLinkCjrSpeed;
import com.wellara.trivia.user.UserManager;

/**
 * Description: 测试长连接聊天室链接链接速度用的
 */

class SpeedTracker {
    private static volatile long connectStartTime = -1;

    static void markConnectStart() {
        connectStartTime = System.currentTimeMillis();
    }

    static void report(RoomConnection conn) {
        TrackCrLinkCjrSpeed speed = new TrackCrLinkCjrSpeed();
        speed.start_time = String.valueOf(connectStartTime);
        speed.end_time = String.valueOf(System.currentTimeMillis());
        speed.live_id = conn.liveId;
        speed.live_uid = String.valueOf(UserManager.getInstance().getUid());
        speed.port = String.valueOf(ConnectionManager.getPort());
        speed.server_ip = ConnectionManager.getHost();
        speed.type = "ua";
        Trackers.sendTrackData(speed);
    }

}
