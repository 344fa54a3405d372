/*
 * Builds image request URLs. fullImageUrl makes a relative path absolute using the IMAGE server
 * address. The scaled variants URL-encode that result and append it, followed by size, quality and
 * scale type, to the IMAGE_SCALE server address. The thumbnail helpers only choose parameters,
 * using half the screen width for both sides.
 */
package com.wellara.trivia.util;

import android.text.TextUtils;

import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.base.utils.ContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 构建有关图片的URL的工具类
 */
public class ImageUrlUtils {

	public static final String TAG = ImageUrlUtils.class.getSimpleName();

	private static boolean testMode;

	public static String fullImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				//补全域名
				url = ServiceInfoManager.getInstance().getServerUrl("IMAGE") + url;
			}
		} else {
			url = "";
		}
		return url;
	}

	public static String thumbnailUrl(String url) {
		return thumbnailUrlOfSize(url, 100);
	}

	public static String thumbnailUrlOfSize(String url, int size) {
		// size is passed as the quality argument, and width and height are both half the screen
		// width, for example 540 on a 1080px-wide display.
		return scaledImageUrl(url, ContextUtils.getDisplayMetrics().widthPixels / 2, ContextUtils.getDisplayMetrics().widthPixels / 2, size, 0);
	}

	public static String sizedImageUrl(String url, int width, int height) {
		return scaledImageUrl(url, width, height, 100, 0);
	}

	/**
	 * 拼装 encode 后的图片 url
	 */
	private static String encodedScaledUrl(String url, int width, int height, int q, int scaleType) {
		url = fullImageUrl(url);
		try {
			// UTF-8 encoding turns / and ? into %2F and %3F, so the source URL is carried as one
			// segment.
			url = URLEncoder.encode(url, "UTF-8");
			url = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE")
					+ url
					+ "" + width
					+ "" + height
					+ "" + q
					+ "" + scaleType;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 方形缩略图, 宽高都取屏幕宽度的一半
	 */
	public static String squareThumbnailUrl(String url) {
		return encodedScaledUrl(url, ContextUtils.getDisplayMetrics().widthPixels / 2, ContextUtils.getDisplayMetrics().widthPixels / 2, 100, 1);
	}

	public static String scaledImageUrl(String url, int width, int height, int quality, int scaleType) {
		url = fullImageUrl(url);
		try {
			url = URLEncoder.encode(url, "UTF-8");
			// The four numbers are appended with empty separators, so 100, 100, 100, 0 adds
			// 1001001000. If encoding fails, the unencoded absolute URL is returned.
			url = ServiceInfoManager.getInstance().getServerUrl("IMAGE_SCALE")
					+ url
					+ "" + width
					+ "" + height
					+ "" + quality
					+ "" + scaleType
			;
			if (testMode) {
				url += "";
			} else {
				url += "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
}
