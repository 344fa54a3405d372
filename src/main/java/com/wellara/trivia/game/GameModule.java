/*
 * Wires the game features in at application start. It registers a bridge with each game component,
 * adds the game and payment deep-link handlers, attaches the "s.dd" JSON observer to room
 * broadcasts, and listens for connectivity changes.
 */
package com.wellara.trivia.game;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.connection.room.RoomMessageBroadcaster;
import com.wellara.trivia.game.bridge.GameBridge;
import com.wellara.trivia.game.bridge2.UserInfoBridge;
import com.wellara.trivia.game.network.NetworkBroadcastReceiver;
import com.wellara.trivia.pay.PayUriHandler;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.wolf.MJComponent;
import com.bridaro.game.ddz.plugin.DDZComponent;

public class GameModule extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application app) {
        // The base class's initialisation runs before any of the registrations below.
        super.onAppInit(app);
        // The mahjong component receives UserInfoBridge, and the DDZ component receives
        // GameBridge.
        MJComponent.getInstance().registerComponent(new UserInfoBridge());
        DDZComponent.getInstance().registerComponent(new GameBridge());
        DeepLinkRouter.getInstance().registerHandler(new GameDeepLinkHandler());
        // Payment links are routed through the same router as the game links.
        DeepLinkRouter.getInstance().registerHandler(new PayUriHandler());
        // Without this observer, GameJsonObserver never receives "s.dd" messages.
        RoomMessageBroadcaster.getInstance().addObserver(new GameJsonObserver());
        // 网络变化转给游戏插件（GameBridge 监听 NetworkStateEvent / NetworkDisconnectedEvent）
        app.registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
