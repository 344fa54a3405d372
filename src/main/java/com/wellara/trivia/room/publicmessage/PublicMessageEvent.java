/*
 * Event wrapping one PublicMessage; the message reference is final and set once.
 */
package com.wellara.trivia.room.publicmessage;

import com.wellara.trivia.message.publicChat.PublicMessage;

/**
 * 房间聊天消息：服务器下发的或自己发送的公屏消息，交给聊天记录显示
 */
public class PublicMessageEvent {
    public final PublicMessage message;

    public PublicMessageEvent(PublicMessage message) {
        this.message = message;
    }
}
