/*
 * When a LoginSuccessEvent arrives as a pipeline user event, asks RoomConnection to reconnect if
 * the user is in a room. Every other event is ignored.
 */
package com.wellara.trivia.connection.reconnect;

import com.wellara.trivia.connection.core.ConnectionListener;
import com.wellara.trivia.connection.core.session.LoginSuccessEvent;
import com.wellara.trivia.connection.room.RoomConnection;

public class ConnectionStateTrigger extends ConnectionListener.ConnectionListenerAdapter {

    @Override
    public void onUserEvent(Object evt) {
        super.onUserEvent(evt);
        if (evt instanceof LoginSuccessEvent)
            RoomConnection.reconnectIfInRoom();

    }


}
