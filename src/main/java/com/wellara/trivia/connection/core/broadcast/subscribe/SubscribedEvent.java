/*
 * Empty marker event that SubscribeHandler fires after a successful subscribe reply.
 */
package com.wellara.trivia.connection.core.broadcast.subscribe;

public class SubscribedEvent {

}
