/*
 * TextureView whose height can be pinned: with height changes disabled it takes its width from the
 * parent's spec and uses fixedHeight as given; otherwise it measures normally.
 */
package com.wellara.trivia.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CustomTextureView extends TextureView {
    private int fixedHeight;

    /**
     * Defaults to normal measuring; fixedHeight stays 0 until setHeight is called, so disabling
     * without it measures to zero height.
     */
    private boolean changeHeightEnabled = true;

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeight(int i) {
        fixedHeight = i;
    }

    public void setEnableChangeHeight(boolean enabled) {
        changeHeightEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!changeHeightEnabled) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(width, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
