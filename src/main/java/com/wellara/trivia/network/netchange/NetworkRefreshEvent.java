package com.wellara.trivia.network.netchange;

/**
 * 网络改变之后的刷新事件
 */
public class NetworkRefreshEvent {
}
