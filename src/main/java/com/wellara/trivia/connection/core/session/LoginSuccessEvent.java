package com.wellara.trivia.connection.core.session;

/**
 * 登录成功
 */
public class LoginSuccessEvent {
}
