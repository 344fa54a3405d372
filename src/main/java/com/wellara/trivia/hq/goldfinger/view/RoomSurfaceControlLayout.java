/*
 * Sizes and positions a TextureView child so the video fills a frame with its aspect ratio kept,
 * cropping the overflow, and clips the whole layout to a rounded rectangle. setVideoLayout and
 * setRoundLayoutRadius store their values and request layout. onLayout then rebuilds the clip path
 * and runs layoutVideo on the first child when it is a TextureView, and draw applies the clip. The
 * listener receives the chosen video size and offset after each fit.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Desc: 自定义布局 用来适配和圆角
 */
public class RoomSurfaceControlLayout extends FrameLayout {
    private final static String TAG = RoomSurfaceControlLayout.class.getSimpleName();
    private int frameWidth;
    private int frameHeight;
    private int videoWidth;
    private int videoHeight;
    private int scaleMode;

    //圆角的宽高和弧度
    private int cornerRadius = 0;
    /**
     * The layout's bounds in its own coordinates, reused for each clip path.
     */
    private RectF clipRect = new RectF();
    private Path clipPath;

    private OnLayoutCompleteListener listener;

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener listener) {
        this.listener = listener;
    }

    public RoomSurfaceControlLayout(Context context) {
        super(context);
        init();
    }

    public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A ViewGroup normally skips its own draw(). Clearing this flag makes the framework call
        // the draw override, so the rounded clip is applied.
        setWillNotDraw(false);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The clip path is rebuilt on every layout pass, so changes to the size and to
        // cornerRadius both take effect.
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);

        if (getChildCount() >= 1) {
            View childView = getChildAt(0);
            if (childView instanceof TextureView) {
                TextureView textureView = (TextureView) childView;
                // The fit uses the frame size passed to setVideoLayout, not the measured size; the
                // measured size is used only to center the result.
                layoutVideo(textureView, frameWidth, frameHeight);
            }
        }
    }

    /**
     * scaleMode 1 and 2 select other alignments in layoutVideo, and videoWidth and videoHeight
     * give the aspect ratio. Nothing is refitted until the requested layout pass runs.
     */
    public void setVideoLayout(int scaleMode, int frameWidth, int frameHeight, int videoWidth, int videoHeight) {
        this.scaleMode = scaleMode;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    private void layoutVideo(TextureView textureView, float containerWidth, float containerHeight) {
        int stageWidth = getMeasuredWidth();
        int stageHeight = getMeasuredHeight();
        if (textureView == null) {
            return;
        }
        int surfaceViewWidth = textureView.getMeasuredWidth();
        int surfaceViewHeight = textureView.getMeasuredHeight();
        //暂不处理特殊情况
        if (stageWidth == 0 || stageHeight == 0 || videoHeight == 0 || videoWidth == 0) {
            return;
        }
        float videoRatio = (float) videoHeight / videoWidth;
        float stageRaoio = containerHeight / containerWidth;
        // Refitting is skipped when the ratios differ by less than 0.05 and the texture already
        // measures exactly the video size. The listener then gets the frame size with zero
        // offsets.
        if (Math.abs(videoRatio - stageRaoio) < 0.05 && surfaceViewWidth == videoWidth && surfaceViewHeight == videoHeight) {
            //比例接近且尺寸已匹配，不再调整布局
            if (listener != null) {
                listener.onLayoutComplete((int) containerWidth, (int) containerHeight, 0, 0, videoHeight);
            }
        } else {
            float layoutWidth = containerWidth;
            float layoutHeight = containerHeight;
            // When the frame is taller than the video, the height is kept and the width grows. For
            // example, with a 1080×1920 frame and a 720×960 video (ratio 1.333), the width becomes
            // 1920 / 1.333 = 1440. Otherwise the width is kept and the height grows.
            if (containerHeight / containerWidth > videoRatio) {//画面屏幕比大于视频比例，模式是铺满
                layoutWidth = containerHeight / videoRatio;
            } else {
                layoutHeight = containerWidth * videoRatio;
            }
            //这里是给surfaceview/textureview进行尺寸的设置
            textureView.setLayoutParams(new FrameLayout.LayoutParams((int) layoutWidth, (int) layoutHeight));
            textureView.setKeepScreenOn(true);

            // Half the overflow on each axis, used as a negative offset to center the child. For
            // example, (1440 - 1080) / 2 = 180 on a layout 1080px wide.
            int left = (int) ((layoutWidth - stageWidth) / 2);
            int top = (int) ((layoutHeight - stageHeight) / 2);

            // Mode 1 centers horizontally but pins the child's top edge to the top of the layout.
            if (scaleMode == 1) {
                textureView.layout(-left, 0, (int) layoutWidth - left, (int) layoutHeight);
                if (listener != null) {
                    listener.onLayoutComplete((int) layoutWidth, (int) layoutHeight, -left, 0, videoHeight);
                }
            } else if (scaleMode == 2) {
                // Doubling the offsets aligns the child's right and bottom edges with the
                // layout's; in the example above the child spans -360 to 1080 horizontally.
                textureView.layout(-left * 2, -top * 2, (int) layoutWidth - left * 2, (int) layoutHeight - top * 2);
                if (listener != null) {
                    listener.onLayoutComplete((int) layoutWidth, (int) layoutHeight, -left * 2, -top * 2, videoHeight);
                }
            } else {
                // The default mode centers on both axes, for example -180 to 1260 horizontally.
                textureView.layout(-left, -top, (int) layoutWidth - left, (int) layoutHeight - top);
                if (listener != null) {
                    listener.onLayoutComplete((int) layoutWidth, (int) layoutHeight, -left, -top, videoHeight);
                }
            }
        }
    }

    @Override public void draw(Canvas canvas) {
        // Clipping happens only with a positive radius and after the first layout has built the
        // path. A failing clipPath call is logged, and drawing continues unclipped.
        if (cornerRadius > 0 && clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.draw(canvas);
    }

    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setRoundLayoutRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        requestLayout();
    }

    /**
     * The arguments are the fitted width and height, the child's left and top offsets, and the
     * video height from setVideoLayout.
     */
    public interface OnLayoutCompleteListener {
        void onLayoutComplete(int stageWidth, int stageHeight, int left, int top, int videoHeight);
    }
}
