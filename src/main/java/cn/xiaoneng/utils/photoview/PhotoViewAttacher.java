/*
 * Wraps an ImageView by installing itself as the view's touch listener in the constructor. Each
 * touch event goes first to a ScaleGestureDetector, which updates one shared zoom factor and
 * applies it to the view's scaleX and scaleY. It then goes to a GestureDetector, which reports
 * confirmed single taps and long presses to the listeners set after construction.
 */
package cn.xiaoneng.utils.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds pinch zoom (1x to 4x), tap and long-press handling to a full-screen picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Current zoom, kept between 1 and 4 by onScale; it starts at 1, which matches an unscaled
     * view.
     */
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    // Tap coordinates are passed as fractions of the view size, e.g. a tap at
                    // x=270 on a 1080 px wide view gives 0.25; Math.max(1, ...) avoids dividing by
                    // zero before the view is laid out.
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            e.getX() / Math.max(1, PhotoViewAttacher.this.imageView.getWidth()),
                            e.getY() / Math.max(1, PhotoViewAttacher.this.imageView.getHeight()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture factor multiplies the running scale and the result is clamped, e.g.
                // scale 3.5 with factor 1.2 gives 4.2, which is stored as 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                PhotoViewAttacher.this.imageView.setScaleX(scale);
                PhotoViewAttacher.this.imageView.setScaleY(scale);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every event so both detectors see the whole gesture; the view's
        // own onTouchEvent, and with it any click listener on the view, is not reached.
        return true;
    }
}
