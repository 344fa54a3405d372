package com.wellara.trivia.room.event;

/**
 * 聊天软键盘收起
 */
public class KeyboardHideEvent {
}
