package com.wellara.trivia.share.event;

/**
 * Posted by ShareManager when a share has ended, whatever its outcome.
 */
public class ShareResultEvent {
}
