/*
 * The receiver posts this with true for wifi and false for a mobile-only connection.
 */
package com.wellara.trivia.game.network;

/**
 * use do:监听状态
 */

public class NetworkStateEvent {

    public boolean connected = true;

    public NetworkStateEvent(boolean status) {

        connected = status;
    }
}
