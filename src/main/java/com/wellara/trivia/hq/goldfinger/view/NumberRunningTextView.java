/*
 * TextView that counts from the number it shows to a new one over one second. setContent parses
 * both texts as BigDecimal, then a ValueAnimator running from 0 to 1 writes interpolated values
 * cut to the new number's decimal places, and the final frame writes the exact target. target
 * holds the last requested text, so cancelling at any point snaps to it. That covers a new
 * setContent, stopRunning and detaching.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字滚动显示：setContent 从当前显示的数字滚动到新数字，小数位数与新数字相同；不是数字的内容直接显示
 */
public class NumberRunningTextView extends TextView {
    private static final long DURATION_MS = 1000;

    private ValueAnimator animator;
    private String target = "";

    public NumberRunningTextView(Context context) {
        super(context);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(String content) {
        // Cancelling first also writes the old target, so the start value is read from a settled
        // text rather than a mid-count frame.
        stopRunning();
        target = content == null ? "" : content;
        final BigDecimal end = parse(target);
        BigDecimal start = parse(getText().toString());
        // No animation when either side isn't a number or both are equal. For example, "1.50" to
        // "1.5" compares equal, so the new text is just set.
        if (end == null || start == null || start.compareTo(end) == 0) {
            setText(target);
            return;
        }
        final BigDecimal from = start;
        // Example: end "12.30" has scale 2, so intermediate values show two decimals. A negative
        // scale, such as from "1E+3", is clamped to 0.
        final int scale = Math.max(0, end.scale());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // The last frame writes target itself rather than a computed value, so the run
                // ends on the exact string that was passed in.
                if (fraction >= 1f) {
                    setText(target);
                } else {
                    BigDecimal value = from.add(end.subtract(from).multiply(BigDecimal.valueOf(fraction)));
                    // DOWN truncates toward zero. From 0 to 10.00 at fraction 0.333, the value is
                    // about 3.330, shown as 3.33.
                    setText(value.setScale(scale, RoundingMode.DOWN).toPlainString());
                }
            }
        });
        animator.start();
    }

    /**
     * Ends a running count at once, showing the last content set.
     */
    public void stopRunning() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            setText(target);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRunning();
        super.onDetachedFromWindow();
    }

    private static BigDecimal parse(String text) {
        try {
            // Surrounding spaces are trimmed; any text BigDecimal rejects, including an empty one,
            // gives null.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
