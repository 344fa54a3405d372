package com.wellara.trivia.share;

/**
 * Where the next share comes from; sent with the share info request (MEDUSA_SHARE).
 */
public class ShareConfig {
    /**
     * The share's scene, set by the screen that asks for it (e.g. the room's revive share).
     */
    public static String source;
    /**
     * The page the share was opened from (e.g. the hall's revive screen).
     */
    public static String sourcePage;
}
