/*
 * Builds the subscribe fields: fixed domain and group values plus a topic formed from the live id.
 */
package com.wellara.trivia.connection.core.broadcast.subscribe;

class SubscribeRequest {
    String domain = "domain";
    String group = "group";
    String topic = "";
    String liveId;

    static SubscribeRequest create(final String liveId) {
        SubscribeRequest subscribe = new SubscribeRequest();
        subscribe.liveId = liveId;
        subscribe.topic = "topic_" + topicSuffix(liveId);
        return subscribe;
    }

    /**
     * Keeps the last two characters: liveId "12345" gives "45", so the topic is "topic_45", while
     * "7" stays "7". A null liveId throws NullPointerException.
     */
    private static String topicSuffix(final String liveId) {
        int length = liveId.length();
        return length > 2 ? liveId.substring(length - 2, length) : liveId;
    }
}
