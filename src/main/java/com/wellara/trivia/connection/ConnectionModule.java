/*
 * Starts the app's connections. On app init it sets up room push handling, the network change
 * watcher and the activity lifecycle monitor. On login it opens the user connection. On logout it
 * closes the user connection and drops the broadcast subscription.
 */
package com.wellara.trivia.connection;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.connection.broadcast.BroadcastManager;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.connection.reconnect.NetworkChangeWatcher;
import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.log.LogUtils;

/**
 * ConnectionModule
 */
public class ConnectionModule extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        RoomConnection.registerPush();
        NetworkChangeWatcher.register();
        ActivityLifecycleMonitor.getInstance().register(application);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        ConnectionManager.createConnection();
        LogUtils.log(true, "用户登陆成功了: ", UserManager.getInstance().getUid());
    }

    @Override
    public void onLogout() {
        super.onLogout();
        LogUtils.log(true, "用户退出登陆：");
        // The broadcast connection is closed as well, since it was created with the logged-in
        // user's uid as its session.
        ConnectionManager.disconnect();
        BroadcastManager.unsubscribe();
    }
}
