/*
 * RecyclerView that scales every fling velocity down to 60% before the normal fling runs.
 */
package com.quavatro.ingkee.base.ui.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 惯性滑动速度打折的 RecyclerView，列表甩动时不会一下子滑过很多行。
 */
public class FlingSpeedRecycleView extends RecyclerView {

    private static final float FLING_SCALE = 0.6f;

    public FlingSpeedRecycleView(Context context) {
        super(context);
    }

    public FlingSpeedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Both axes are scaled and truncated toward zero, e.g. 5000 px/s becomes 3000 and -333
        // becomes -199.
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
