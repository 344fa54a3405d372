/*
 * A TextView that can draw a prebuilt StaticLayout in place of its own text. setTextLayout clears
 * the normal text, stores the layout and mode, and requests a new layout pass only when the size
 * differs from the last one. onMeasure then sizes the view to the layout, and onDraw paints it at
 * the top-left corner. setDefaultLayoutCharSequence builds such a layout with fixed bold, shadowed
 * 16dp text wrapped at three quarters of the screen width.
 */
package com.wellara.trivia.pay.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.utils.android.AndroidUnit;
import com.quavatro.ingkee.base.utils.ContextUtils;

public class StaticLayoutView extends TextView {
    /* 指定TextView显示的方式
     * 一般使用TextView 但是在调用setTextLayout()时，则切换到layout指定的显示模式
     **/
    public enum TextMode {TEXT_MODE_TEXTVIEW, TEXT_MODE_STATICLAYOUT}

    ;

    /* layout对象 */
    private Layout layout;
    /**
     * 记录上一次layout的宽高
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * 显示的两种模式
     */
    private TextMode textMode = TextMode.TEXT_MODE_TEXTVIEW;

    public StaticLayoutView(Context context) {
        super(context);
    }

    public StaticLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextLayout(Layout l, TextMode mode) {
        /* 设置layout后，清空掉TextView自身的文本 */
        this.setText("");
        this.textMode = mode;
        this.layout = l;

        /* 传入的Layout与上一个Layout的宽或者高不同时，请求布局重新调整 */
        if (this.layout.getWidth() != layoutWidth || this.layout.getHeight() != layoutHeight) {
            // Remembering the last size skips requestLayout when a new layout has the same width
            // and height as the previous one.
            layoutWidth = this.layout.getWidth();
            layoutHeight = this.layout.getHeight();
            requestLayout();
        }
    }

    /**
     * 创建指定文本的layout
     *
     * @param text
     */
    public void setDefaultLayoutCharSequence(CharSequence text) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

        // The density comes from the application context's display metrics, not from this view's
        // context.
        textPaint.density = ContextUtils.getContext().getResources().getDisplayMetrics().density;
        /* 设置文字大小 */
        textPaint.setTextSize(AndroidUnit.DP.toPx(16));
        /* 设置阴影 */
        textPaint.setShadowLayer(2, 0, 4, ContextUtils.getContext().getResources().getColor(R.color.inke_color_906));

        /* 文字最大宽度为屏幕宽度的3/4 */
        int textWidth = (int) (ContextUtils.getDisplayMetrics().widthPixels * 0.75f);

        // On a 1080-pixel-wide screen the text wraps at 810 pixels. Multiplier 1.0 and extra 0
        // keep normal line spacing, and the final true includes font padding in the line heights.
        setTextLayout(new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true), StaticLayoutView.TextMode.TEXT_MODE_STATICLAYOUT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws TextView's own text, which setTextLayout has emptied, and the stored layout
        // is then drawn on top of it.
        super.onDraw(canvas);

        if (textMode == TextMode.TEXT_MODE_STATICLAYOUT) {
            canvas.save();

            if (layout != null) {
                /* 绘制layout 默认应该绘制在(0, 0)点 */
                layout.draw(canvas, null, null, 0);
            }

            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // In layout mode the parent's measure specs and the padding are ignored, and the view
        // takes exactly the layout's size.
        if (layout != null && textMode == TextMode.TEXT_MODE_STATICLAYOUT) {
            setMeasuredDimension(layout.getWidth(), layout.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
