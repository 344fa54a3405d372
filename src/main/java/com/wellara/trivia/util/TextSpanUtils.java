/*
 * Colors, and optionally resizes, one character range of a string. It then shows the string in a
 * TextView whose width is capped at 60 percent of the screen's shorter side.
 */
package com.wellara.trivia.util;

import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.AndroidUnit;

/**
 * 文本span帮助累
 */
public class TextSpanUtils {
	/**
	 * set the start~end text as {@param color} color, and size {@param sp}
	 */
	public static void setStyledText(TextView tv, String content, int start, int end, @ColorInt int color, boolean needSetSize, int sp) {
		SpannableString ss = new SpannableString(content);
		if (needSetSize) {
			AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan((int) AndroidUnit.SP.toPx(sp));
			// start and end must satisfy 0 <= start <= end <= content length, or setSpan throws
			// IndexOutOfBoundsException.
			ss.setSpan(textSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		// EXCLUSIVE_INCLUSIVE extends the color to text later inserted at end, while the size span
		// above does not extend.
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 取屏幕短边, 再乘以0.6作为最大宽度
		int maxWidth = ContextUtils.getDisplayMetrics().widthPixels > ContextUtils.getDisplayMetrics().heightPixels ? ContextUtils.getDisplayMetrics().heightPixels : ContextUtils.getDisplayMetrics().widthPixels;
		// On a 1080x1920 screen, the short side of 1080 gives a maximum width of 648px.
		tv.setMaxWidth((int)(maxWidth * 0.6f));
		tv.setText(ss);
	}
}
