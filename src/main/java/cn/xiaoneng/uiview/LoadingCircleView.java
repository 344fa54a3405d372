/*
 * Draws a circular progress ring with a percentage in its centre. refreshDrawable maps a
 * percentage to an arc sweep of 3.6 degrees per unit and requests a redraw. onDraw paints a full
 * background circle, then the progress arc clockwise from the top, then the percentage text. The
 * rectangles, stroke widths and text size are rebuilt from the spec sizes in onMeasure, and onDraw
 * uses targetRect, so a measure pass must run before the first draw.
 */
package cn.xiaoneng.uiview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class LoadingCircleView extends View{
    /**
     * Sweep angle in degrees for the progress arc, set to 3.6 times the percentage.
     */
    private float arc_y=0f;
    private RectF mRectf;              //进度弧的矩形
    private RectF mRectf_w;            //背景圆的矩形
    private Paint mPaint_Q;            //背景圆的画笔
    private Paint mPaint_q;            //浅色弧的画笔
    private Paint mPaint_t;             //文字画笔
    /**
     * Whole-view bounds used to centre the text. It is created in setParams, so it stays null
     * until the first measure.
     */
    private Rect targetRect;
    private int width;
    private int height;
    private int mCircleXY;
    private int score;
    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 设置画笔等参数
     */
    private void init() {
         mPaint_Q = getPaint("#0095d9",true);
        mPaint_q = getPaint("#b6e8ff",true);
        mPaint_t = getPaint("#ffffff",false);
        mRectf=new RectF();
        mRectf_w=new RectF();

    }

     /**
      * b true gives a stroke paint for the rings. False keeps the default fill style, which the
      * text paint uses.
      */
     private Paint getPaint(String color, boolean b) {
         Paint paint=new Paint();
         paint.setAntiAlias(true);
         paint.setDither(true);
         paint.setColor(Color.parseColor(color));
         if (b){
             paint.setStyle(Paint.Style.STROKE);
         }
         return paint;
     }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mRectf_w,0,360,false,mPaint_Q);
        // Starts at -90 degrees, the twelve o'clock position, and sweeps clockwise by arc_y.
        canvas.drawArc(mRectf,-90,arc_y,false,mPaint_q);
        // Turns the sweep back into a whole percentage, and the int cast truncates. For example,
        // 180 degrees / 3.6 gives "50%".
        String scoreStr=(int)(arc_y/3.6)+"%";
        Paint.FontMetricsInt fmlInt=mPaint_t.getFontMetricsInt();
        // Centres the text vertically. fmlInt.top is negative and bottom is positive, so the
        // baseline sits midway. For example, rect 0 to 300 with top -40 and bottom 10 gives
        // (300+0-10+40)/2 = 165.
        int  baseLine=(targetRect.bottom+targetRect.top-fmlInt.bottom-fmlInt.top)/2;
        int baseLine1= targetRect.bottom-(targetRect.bottom-targetRect.top-fmlInt.bottom+fmlInt.top)/2-fmlInt.bottom;
        // With CENTER alignment, the x given to drawText is the text's midpoint, so centerX
        // centres it horizontally.
        mPaint_t.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(scoreStr,targetRect.centerX(),baseLine,mPaint_t);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth=widthSize;
        int viewHeight=heightSize;
        // An AT_MOST side uses the largest size the parent allows in this pass.
        if (widthMode==MeasureSpec.AT_MOST&&heightMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(viewWidth, viewHeight);
        }else if(widthMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(viewWidth, heightSize);
        }else if(heightMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(widthSize, viewHeight);
        }
        // Runs on every measure pass and rebuilds the geometry from the spec sizes, whatever the
        // mode.
        setParams(widthSize, heightSize);

    }

    /**
     * 测量时候设置参数
     * @param widthSize
     * @param heightSize
     */
    private void setParams(int widthSize, int heightSize) {
        height=heightSize;
        width=widthSize;
        // Insets the ring by one twentieth per side. For example, 200x200 gives a rect from 10 to
        // 190, and the 16 px progress stroke, centred on that edge, ends 2 px from the border.
        mRectf.set(widthSize/20, heightSize/20, widthSize-widthSize/20, heightSize-heightSize/20);
        mRectf_w.set(widthSize/20, heightSize/20, widthSize-widthSize/20, heightSize-heightSize/20);
        // Integer division gives 15 here and 16 below for a 200 px width, so the progress arc is
        // slightly wider than the background ring.
        mPaint_Q.setStrokeWidth(widthSize/13);
        mPaint_q.setStrokeWidth(widthSize/12);
        // Text size is about 29% of the width, for example about 57 px for 200.
        mPaint_t.setTextSize(widthSize/3.5f);
        targetRect=new Rect(0, 0,width, height);

    }

    public void refreshDrawable(float scale){
        // For example, scale 25 gives 90 degrees, a quarter ring labelled 25%. postInvalidate lets
        // this be called off the UI thread.
        arc_y=3.6f*scale;
        postInvalidate();
    }
}
