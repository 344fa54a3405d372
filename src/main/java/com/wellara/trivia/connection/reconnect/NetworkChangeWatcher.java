/*
 * Singleton EventBus subscriber that calls ConnectionManager.ensureConnected when a
 * NetworkStateEvent shows the network changing from down to up while a user is logged in. Events
 * arrive only after register() has been called.
 */
package com.wellara.trivia.connection.reconnect;

import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.network.netchange.NetworkStateEvent;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.android.Networks;

import de.greenrobot.event.EventBus;

/**
 * Watch the network change and ensure connected when network connected.
 */
public class NetworkChangeWatcher {

    private static final NetworkChangeWatcher instance = new NetworkChangeWatcher();

    public static void register() {
        EventBus.getDefault().register(instance);
    }

    /**
     * Starts false, so the first event seen with the network up counts as a down-to-up change.
     */
    private boolean wasConnected = false;

    private NetworkChangeWatcher() {

    }

    public void onEventMainThread(NetworkStateEvent evt) {
        boolean nowConnected = Networks.isConnected();
        if (nowConnected && !wasConnected && UserManager.getInstance().isLoggedIn())
            ConnectionManager.ensureConnected();

        // Updated whether or not a user is logged in, so a login made while the network is already
        // up does not trigger a reconnect here.
        wasConnected = nowConnected;
    }
}
