package com.wellara.trivia.util;

/**
 * 埋点用的时间记录
 */
public class TimeUtil {

    /**
     * 进入直播间的时间（毫秒）
     */
    public static long liveEnterTime = 0L;

    /**
     * 最近一次记录的当前时间（毫秒）
     */
    public static long currentTime = 0L;
}
