/*
 * During app initialisation, after the base setup, registers a dispatcher with the room message
 * broadcaster so room JSON messages become public chat events.
 */
package com.wellara.trivia.message;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.connection.room.RoomMessageBroadcaster;

public class MessageModule extends BaseApplication {
    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        RoomMessageBroadcaster.getInstance().addObserver(new PublicMessageDispatcher());
    }
}
