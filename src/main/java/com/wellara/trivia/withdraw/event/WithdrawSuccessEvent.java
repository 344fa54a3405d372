package com.wellara.trivia.withdraw.event;

/**
 * Empty marker posted on EventBus after a withdrawal succeeds.
 */
public class WithdrawSuccessEvent {
}
