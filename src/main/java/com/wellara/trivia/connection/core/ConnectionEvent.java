/*
 * Defines connection lifecycle events, each flagged by whether the connection is ready for normal
 * use; only LoginSuccess and SubscribeSuccess are.
 */
package com.wellara.trivia.connection.core;

public enum ConnectionEvent {
    ReLoginWithReloadFlag(false),
    Handshake(false),
    HandshakeSuccess(false),
    ReLogin(false),
    LoginSuccess(true),
    SubscribeSuccess(true);

    public final boolean preparedForBusiness;

    ConnectionEvent(boolean preparedForBusiness) {
        this.preparedForBusiness = preparedForBusiness;
    }
}
