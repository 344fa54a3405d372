/*
 * LinearLayoutManager whose smooth scrolls move at a fixed pixel rate. smoothScrollToPosition
 * builds a LinearSmoothScroller that takes its direction from this manager's scroll vector and
 * overrides the per-pixel speed.
 */
package com.wellara.trivia.splash;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.quavatro.ingkee.base.utils.AppContext;

public class MoneyLayoutManager extends LinearLayoutManager {

	public MoneyLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
		LinearSmoothScroller linearSmoothScroller =
				new LinearSmoothScroller(recyclerView.getContext()) {
					@Override
					public PointF computeScrollVectorForPosition(int targetPosition) {
						return MoneyLayoutManager.this.computeScrollVectorForPosition(targetPosition);
					}

					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// The value is milliseconds per pixel. When the app density equals the
						// screen density, for example 3.0 / 3.0, each pixel takes 1 ms, so a 900
						// px scroll lasts about 0.9 s.
						return getDensityScale() / displayMetrics.density;
					}
				};
		linearSmoothScroller.setTargetPosition(position);
		startSmoothScroll(linearSmoothScroller);
	}

	private float getDensityScale() {
		return 1.0f * AppContext.getDisplayMetrics().density;
	}

}
