/*
 * Builds the File locations the app uses for caches and stored files, each a fixed subfolder under
 * the app context's cache, external cache or files directory. Each getter only constructs a path
 * and never creates the folder, so callers must call mkdirs before writing.
 */
package com.wellara.trivia.util;

import com.quavatro.ingkee.base.utils.ContextUtils;

import java.io.File;

/**
 * 应用的所有缓存/文件目录
 */
public class CacheDirs {

	/**
	 * 日常缓存目录
	 */
	public static File getTriviaCacheDir() {
		return new File(ContextUtils.getAppContext().getCacheDir(), "trivia");
	}

	/**
	 * Fresco缓存路径
	 */
	public static File getFrescoCacheDir() {
		// getExternalCacheDir returns null when shared storage is unavailable, and File then
		// treats the child as a relative path.
		File dir = new File(ContextUtils.getAppContext().getExternalCacheDir(), "fresco_image");
		return dir;
	}

	/**
	 * APK存放的目录
     */
	public static File getApkDir() {
		return new File(ContextUtils.getAppContext().getFilesDir(), "apk");
	}

	/**
	 * RN文件存放的目录
	 */
	public static File getRnCacheDir() {
		return new File(ContextUtils.getAppContext().getFilesDir(), "rn_cache");
	}

	public static File getImageDir() {
		return new File(ContextUtils.getAppContext().getFilesDir(), "image");
	}

	public static File getSplashAdDir() {
		return new File(ContextUtils.getAppContext().getFilesDir(), "splash_ad");
	}
}
