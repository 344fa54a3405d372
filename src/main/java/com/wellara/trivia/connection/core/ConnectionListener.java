/*
 * Callbacks that BaseConnection sends to its registered listeners: the result of each connect
 * attempt, channel state and exceptions from its pipeline handler, pipeline user events, and
 * shutdown.
 */
package com.wellara.trivia.connection.core;

public interface ConnectionListener {
    void onUserEvent(Object evt);
    void onShutdown();
    void onConnected();
    void onCancelled();
    void onConnectFailed(Throwable cause);
    void onChannelActive();
    void onChannelInactive();
    void onException(Throwable cause);

    /**
     * Empty bodies for every callback, so a subclass overrides only the events it cares about;
     * calling super in an override does nothing.
     */
    abstract class ConnectionListenerAdapter implements ConnectionListener {
        @Override
        public void onUserEvent(Object evt) {
        }

        @Override
        public void onShutdown() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onConnectFailed(Throwable cause) {

        }

        @Override
        public void onChannelActive() {

        }

        @Override
        public void onChannelInactive() {

        }

        @Override
        public void onException(Throwable cause) {

        }
    }
}
