/*
 * Carries no data; its type alone signals that neither wifi nor mobile is connected.
 */
package com.wellara.trivia.game.network;

/**
 * 没有任何可用网络
 */


public class NetworkDisconnectedEvent {

    public NetworkDisconnectedEvent() {

    }
}
