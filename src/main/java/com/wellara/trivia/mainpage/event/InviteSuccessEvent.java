package com.wellara.trivia.mainpage.event;

/**
 * 绑定邀请码成功之后由{@link com.wellara.trivia.mainpage.hall.HallPageFragment}通过eventbus发出
 */
public class InviteSuccessEvent {
}
