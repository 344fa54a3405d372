/*
 * Measures a view unconstrained, lays it out at the origin and draws it into a new RGB_565 bitmap
 * of that size.
 */
package com.wellara.trivia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把 View 按其内容尺寸画成 Bitmap
 */
public class ViewBitmapUtil {

    public static Bitmap viewToBitmap(View view) {
        // 0 即 UNSPECIFIED，按内容自身尺寸测量
        view.measure(0, 0);
        // At least 1, because createBitmap throws on a zero width or height.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
