/*
 * Callbacks for a connection opening, for each received message packet, and for closing.
 */
package com.wellara.trivia.connection.core;

import com.wellara.trivia.connection.core.message.InkeMessage;

public interface ConnectionHandler {

    void onOpen();

    void onPacket(InkeMessage message);

    void onClose();
}
