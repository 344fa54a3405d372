/*
 * RecyclerView that never grows past maxHeight pixels, starting from the dimens_dip_200 resource
 * and changeable through setMaxHeight.
 */
package com.wellara.trivia.room.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.utils.AppContext;

public class RecycleWithMaxHeight extends RecyclerView{

    private int maxHeight = (int) AppContext.getContext().getResources().getDimension(R.dimen.dimens_dip_200);

    public RecycleWithMaxHeight(Context context) {
        super(context);
    }

    public RecycleWithMaxHeight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleWithMaxHeight(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced, not combined, with AT_MOST maxHeight, so 500px of
        // content with maxHeight 300 is measured at 300 at most and shorter content wraps.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
