/*
 * Grid view that reports its full content height, so every item shows without the grid scrolling
 * itself.
 */
package com.wellara.trivia.pay.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewShowAll extends GridView{

	public GridViewShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// AT_MOST with a size no parent would reach makes the grid measure its whole content; the
		// shift keeps that size clear of the spec's two mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, expandSpec); 
	}
}
