/*
 * Sends a link-status tracking record when the connection's channel becomes active (state 1) or
 * inactive (state 0). Records are throttled through lastTrackTime. Each record carries the server
 * address, the network mode, a count and an error code.
 */
package com.wellara.trivia.connection.tracking;

import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.user.UserConnection;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLinkStatus;
import com.quavatro.ingkee.base.utils.ValueHolder;

import java.util.concurrent.TimeUnit;

public class TrackingConnectionListener extends ConnectionListener.ConnectionListenerAdapter {

    private final UserConnection connection;
    /**
     * Starts at 0, so the first event always passes the throttle.
     */
    private final ValueHolder<Long> lastTrackTime = ValueHolder.of(0L);

    public TrackingConnectionListener(UserConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onChannelActive() {
        trackLinkStatus(1);
    }

    @Override
    public void onChannelInactive() {
        trackLinkStatus(0);
    }

    private void trackLinkStatus(final int state) {
        long now = System.currentTimeMillis();
        String ip = connection.serverAddress.first;
        int port = connection.serverAddress.second;
        // The address and count are read on every call, before the throttle check decides whether
        // to report.
        int count = connection.connect();
        // report at most once every 3 seconds
        if (now - lastTrackTime.get() > TimeUnit.SECONDS.toMillis(3)) {
            // The test is strict: with a report at 10000 ms, an event at 13000 ms is dropped and
            // one at 13001 ms is sent.
            lastTrackTime.set(now);
            // 0 for an active channel, 1 for an inactive one.
            int errcode = state == 1 ? 0 : 1;

            TrackCrLinkStatus t = new TrackCrLinkStatus();
            t.live_id = "";
            // 1 only when the network mode is NET_WORK_OK, otherwise 0.
            t.conn_state = String.valueOf(Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK ? 0 : 1);
            t.count = String.valueOf(count);
            t.host = ip;
            t.port = String.valueOf(port);
            t.errcode = String.valueOf(errcode);
            t.type = "ua";

            Trackers.sendTrackData(t);
        }
    }


}
