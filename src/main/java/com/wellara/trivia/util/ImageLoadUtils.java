package com.wellara.trivia.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.base.utils.android.AndroidUnit;

/**
 * {@link SimpleDraweeView} 加载图片的工具类
 */
public class ImageLoadUtils {

	public static void loadImage(String url, SimpleDraweeView view, int defaultResId) {
		// A null or empty URL shows defaultResId even when it is 0. Otherwise the view requests a
		// 100x100 scaled URL through the small-image cache.
		if (TextUtils.isEmpty(url)) {
			//加载默认图
			view.setImageURI(Uri.parse("res://"
					+ "com.wellara.trivia" + "/"
					+ defaultResId));
		} else {
			DraweeViewUtils.setImageUrl(view, ImageUrlUtils.sizedImageUrl(url, 100, 100),
			                            ImageRequest.CacheChoice.SMALL);
		}
	}

	/**
	 * 加载banner图
	 */
	public static void loadBannerImage(String url, SimpleDraweeView view, int defaultResId,
		int width, int height) {
		if (view == null) {
			return;
		}
		// A non-empty URL requires both sizes to be positive and throws otherwise. An empty URL
		// with defaultResId of 0 or less leaves the view's current image untouched.
		if (!StringUtils.isEmpty(url)) {
			if (width > 0 && height > 0) {
				DraweeViewUtils.setImageUrl(view, ImageUrlUtils.sizedImageUrl(url, width, height),
					ImageRequest.CacheChoice.DEFAULT);
			}  else {
				throw new RuntimeException("loadBannerPic both width and height should not be negative or zero");
			}
		} else if (defaultResId > 0) {
			view.setImageURI(Uri.parse("res://"
					+ "com.wellara.trivia" + "/"
					+ defaultResId));
		}
	}

	/**
	 * 加载banner图, width和height以dp为单位
     */
	public static void loadImageInDp(String url, SimpleDraweeView view, int defaultResId, int wdp, int hdp) {
		float wpx = AndroidUnit.DP.toPx(wdp);
		float hpx = AndroidUnit.DP.toPx(hdp);
		// Adding 0.5 before the int cast rounds to the nearest pixel: 33dp at density 1.5 is
		// 49.5px, which becomes 50.
		int width = (int) (wpx + 0.5f);
		int height = (int) (hpx + 0.5f);
		loadBannerImage(url, view, defaultResId, width, height);
	}

	public static void loadImageWithFallback(String url, SimpleDraweeView view, int defaultResId) {
		if (!StringUtils.isEmpty(url)) {
			// Uses the square half-screen thumbnail URL instead of a size chosen by the caller.
			DraweeViewUtils.setImageUrl(view, ImageUrlUtils.squareThumbnailUrl(url), ImageRequest.CacheChoice.DEFAULT);
		} else if (defaultResId > 0){
			view.setImageURI(Uri.parse("res://"
					+ "com.wellara.trivia" + "/"
					+ defaultResId));
		}
	}

	public static void loadImageOnly(String url, SimpleDraweeView view) {
		// Passing 0 as the resource means an empty URL leaves the view unchanged.
		loadImageWithFallback(url, view, 0);
	}

}
