/*
 * Carries whether the network was available when a connectivity change was handled.
 */
package com.wellara.trivia.network.netchange;

/**
 * 网络状态变化事件
 */
public class NetworkStateEvent {

    // 网络是否可用
    private boolean available;

    public NetworkStateEvent(boolean available) {
      this.available = available;
    }

}
