/*
 * Two stateless helpers for answer-panel text: a rounded solid background built from a color
 * resource, and per-channel linear blending of packed ARGB colors.
 */
package com.wellara.trivia.hq.goldfinger.util;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 答题面板文字样式
 */
public class TextStyleUtils {

    /**
     * A fresh GradientDrawable each time, so callers may recolour it afterwards.
     */
    public static void setRoundBackground(TextView view, int colorRes, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        // GradientDrawable takes the radius in pixels.
        background.setCornerRadius(radius);
        view.setBackground(background);
    }

    /**
     * Blends each ARGB channel: fraction 0 gives from, 1 gives to.
     */
    public static int blendColor(float fraction, int from, int to) {
        // The unsigned shift keeps alpha in 0..255 even when its top bit makes the int negative;
        // the other channels are masked instead.
        int a = blend(fraction, from >>> 24, to >>> 24);
        int r = blend(fraction, (from >> 16) & 0xff, (to >> 16) & 0xff);
        int g = blend(fraction, (from >> 8) & 0xff, (to >> 8) & 0xff);
        int b = blend(fraction, from & 0xff, to & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(float fraction, int from, int to) {
        // Example: fraction 0.5 from 0x00 to 0xff gives 0 + 255 * 0.5 = 127.5, which Math.round
        // makes 128.
        return Math.round(from + (to - from) * fraction);
    }
}
