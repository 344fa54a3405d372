/*
 * Circular progress indicator: a light gray full ring, a purple arc over it whose sweep grows as
 * progress falls below maxProgress, and displayValue drawn as centred text. Callers push new
 * values through updateProgress on the UI thread or setProgressNotInUiThread from other threads,
 * and each schedules a redraw.
 */
package com.wellara.trivia.room.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

public class CircleProgressView extends View{

	private String hint1;
	private String hint2;
	
	private int maxProgress=100;
	private int progress=100;
	private int displayValue = 10;

	private final int strokeWidth = DimenUtil.dp2px(AppContext.getContext(), 4.0F);
	private final int textStrokeWidth = DimenUtil.dp2px(AppContext.getContext(), 10.0F);
	private final RectF arcBounds = new RectF();

	private final Paint paint = new Paint();

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Drawing uses the shorter side so the ring stays circular in a non-square view; a 200x150
		// view gives size 150.
		int size = width;
		if ( width != height){
			int min = Math.min(width, height);
			size = min;
		}
		
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(233, 233, 233));
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        
        // Insetting by half the stroke keeps the whole stroke inside the square; a stroke centred
        // on the edge would otherwise be half clipped.
        arcBounds.left = (strokeWidth/ 2);
        arcBounds.top = (strokeWidth/ 2) ;
        arcBounds.right = size - strokeWidth/ 2 ;
        arcBounds.bottom = size - strokeWidth/ 2;
        
        canvas.drawArc(arcBounds, -90, 360, false, paint);
        paint.setColor(Color.rgb(106,64,153));
        
        // The sweep starts at the top (-90 degrees) and covers the consumed share: with
        // maxProgress 100 and progress 75 it is 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(arcBounds, -90, 360 * ((float) (maxProgress - progress) / maxProgress), false, paint);
        paint.setStrokeWidth(textStrokeWidth);
        
       String text = String.valueOf(displayValue);
        int textHeight = DimenUtil.dp2px(AppContext.getContext(), 22.0F);
        paint.setTextSize(textHeight);

		int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        // x centres the measured text width; y puts the baseline half the text size below the
        // centre, raised by 4dp.
        canvas.drawText(text, (size/ 2) - (textWidth/ 2)  , (size/ 2) + (textHeight/ 2) - DimenUtil.dp2px(AppContext.getContext(), 4.0F), paint);

	}
	
	public int getMaxProgress() {
		return maxProgress;
	}
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public void updateProgress(int num,int displayValue) {
		this.progress = num;
		this.displayValue = displayValue;
		invalidate();
	}
	public void setProgressNotInUiThread(int num) {
		this.progress = num;
		// postInvalidate queues the redraw from any thread; displayValue is left unchanged.
		postInvalidate();
	}
	public String getmTxtHint1() {
		return hint1;
	}
	public void setmTxtHint1(String mTxtHint1) {
		this.hint1 = mTxtHint1;
	}
	public String getmTxtHint2() {
		return hint2;
	}
	public void setmTxtHint2(String mTxtHint2) {
		this.hint2 = mTxtHint2;
	}
	
	
}
