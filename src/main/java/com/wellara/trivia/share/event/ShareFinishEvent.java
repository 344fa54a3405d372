package com.wellara.trivia.share.event;

/**
 * Closes the share screen (UniversalReactActivity); this version posts ShareResultEvent instead.
 */
public class ShareFinishEvent {
}
