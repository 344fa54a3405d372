/*
 * Carries one heartbeat report to GameBridge: type 1 reads success, and type 2 reads sending.
 */
package com.wellara.trivia.game.bridge;

public class HeartBeatEvent {

    //1 表示心跳结果 2 表示心跳收发
    public int eventType = 0;

    public boolean success = false;

    public boolean sending = false;


    public HeartBeatEvent(int eventType, boolean success, boolean sending) {
        this.eventType =eventType;
        this.success = success;
        this.sending = sending;

    }
}
