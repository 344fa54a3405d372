/*
 * Static dp conversion and screen size helpers that read the given context's current display
 * metrics on each call.
 */
package com.quavatro.ingkee.base.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

/**
 * dp 换算与屏幕尺寸。DisplayUtil、ScreenUtils 是它的别名。
 */
public class DimenUtil {

    protected DimenUtil() {
    }

    /**
     * dp 转 px，四舍五入。
     */
    public static int dp2px(Context context, float dp) {
        // E.g. 20dp at density 2.75 is 55 px, and 3dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * metrics(context).density);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Delegates to StatusBarUtil, so a missing system dimension gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
