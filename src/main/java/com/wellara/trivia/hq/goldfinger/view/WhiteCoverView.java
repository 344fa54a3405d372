/*
 * Paints white only in the four corners outside a rounded rectangle, so content beneath this view
 * appears rounded against white. It sizes the shape from the width and height captured in
 * onMeasure.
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

public class WhiteCoverView extends View {
    protected Paint paint;

    protected int height;//布局宽高

    protected int width;

    /**
     * Protected so subclasses can change the radius; 26.5dp is 53px at density 2.
     */
    protected int cornerRadius = DimenUtil.dp2px(AppContext.getContext(), 26.5f);

    public WhiteCoverView(Context context) {
        super(context);
        initPaint();
    }

    public WhiteCoverView(Context context, @Nullable AttributeSet attrs) {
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
        // The outer rectangle is traced clockwise on screen, opposite to the direction of the
        // rounded rectangle added below.
        qrPath.moveTo(0, 0);
        //右侧上角
        qrPath.lineTo(width, 0);
        //右侧下角
        qrPath.lineTo(width, height);

        qrPath.lineTo(0, height);
        qrPath.close();

        //反向绕行的圆角矩形抵消内部，只留下四个角被填充
        qrPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CCW);

        // This relies on Path's default nonzero fill rule: inside the rounded rectangle the two
        // windings sum to zero. Adding that rectangle clockwise instead would fill the whole view.
        canvas.drawPath(qrPath, paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }
}
