/*
 * Two process-wide mutable timestamps, both zero until assigned elsewhere.
 */
package com.wellara.trivia.util;

/**
 * 同步时间集合
 */
public class SyncTimes {

	public static long lastSyncTime = 0L;

	public static long lastUpdateTime = 0L;

}
