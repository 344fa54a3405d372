/*
 * Event carrying an invite code; the hall fragment binds non-empty codes.
 */
package com.wellara.trivia.mainpage.event;

/**
 * 携带待绑定邀请码的事件
 */
public class InviteCodeEvent {

    public String code;

}
