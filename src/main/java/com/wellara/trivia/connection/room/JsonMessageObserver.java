/*
 * Adapts java.util.Observer notifications into event-name-plus-JSON callbacks. update accepts
 * either a broadcaster message or a two-element tuple, unpacks its event and payload, and forwards
 * them to onJsonMessage. Any other argument is ignored.
 */
package com.wellara.trivia.connection.room;

import com.quavatro.ingkee.base.utils.common.Tuple;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class JsonMessageObserver implements Observer {
    @Override
    public final void update(Observable observable, Object arg) {
        if (arg instanceof RoomMessageBroadcaster.BroadcastMessage) {
            onJsonMessage(((RoomMessageBroadcaster.BroadcastMessage) arg).event,
                    ((RoomMessageBroadcaster.BroadcastMessage) arg).data);
        } else if (arg instanceof Tuple) {
            Tuple pair = (Tuple) arg;
            onJsonMessage((String) pair.first(), (JSONObject) pair.second());
        }
    }

    public abstract void onJsonMessage(String event, JSONObject msgJson);
}
