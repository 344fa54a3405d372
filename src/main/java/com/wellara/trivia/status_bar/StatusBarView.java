/*
 * A blank view that measures to the full width its parent offers and to the system status bar
 * height, so it can hold space under a translucent status bar.
 */
package com.wellara.trivia.status_bar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtils;

public class StatusBarView extends View {

    private int statusBarHeight;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        // Below KitKat the field keeps its default of 0, so the view measures to zero height
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec from the parent is ignored, so layout params such as match_parent or a
        // fixed height do not change the measured height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight);
    }
}
