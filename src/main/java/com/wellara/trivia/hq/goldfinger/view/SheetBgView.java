/*
 * Draws a white shape with a flat top, straight sides and an elliptic bottom edge, sized from the
 * width and height recorded in onMeasure.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

public class SheetBgView extends View {
    protected Paint paint;

    protected int height;//布局宽高

    protected int width;

    /**
     * The distance above the bottom at which the sides stop, and also half the arc's height.
     */
    private int cornerRadius = DimenUtil.dp2px(AppContext.getContext(), 30);

    public SheetBgView(Context context) {
        super(context);
        initPaint();
    }

    public SheetBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    protected void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        Path qrPath = new Path();
        qrPath.moveTo(0, 0);
        qrPath.lineTo(width, 0);
        qrPath.lineTo(width, height - cornerRadius);
        // The oval spans the full width and 2 × cornerRadius in height. Starting at 0° on its
        // right side and sweeping 180° clockwise, the arc passes the bottom center and ends on the
        // left side. For example, at height 400 and radius 90, the sides end at 310 and the arc
        // dips to 400. close() then draws the left side back to the origin.
        qrPath.arcTo(new RectF(0, height - cornerRadius * 2, width, height), 0, 180);
        qrPath.close();
        //顶部平直，底部为圆弧
        canvas.drawPath(qrPath, paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }
}
