/*
 * Turns raw touch events into two callbacks. While two or more pointers are down, it compares the
 * distance between the first two with the stored lastDistance and reports zoom steps. A
 * one-pointer ACTION_UP reports a focus point. lastDistance carries the pinch state between
 * events, and -1 means no pinch has started.
 */
package cn.xiaoneng.video.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer over the camera preview: a tap asks to focus there, a two-finger pinch asks to zoom
 * in (true) or out (false).
 */
public class CameraView extends View {

    public interface OnViewTouchListener {
        void handleFocus(float x, float y);

        void handleZoom(boolean zoomIn);
    }

    private OnViewTouchListener listener;
    private float lastDistance = -1;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTouchListener(OnViewTouchListener listener) {
        this.listener = listener;
    }

    public void removeOnZoomListener() {
        this.listener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the events are not consumed, so touches pass on to the views below.
        if (listener == null) {
            return false;
        }
        if (event.getPointerCount() >= 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // A step fires only after a change of more than 10 px, which ignores jitter, e.g.
            // going from 200 to 215 zooms in once and 215 becomes the new reference.
            if (lastDistance > 0 && Math.abs(distance - lastDistance) > 10) {
                listener.handleZoom(distance > lastDistance);
                lastDistance = distance;
            } else if (lastDistance < 0) {
                lastDistance = distance;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clears the pinch reference before reporting the lift point as the focus point.
            lastDistance = -1;
            listener.handleFocus(event.getX(), event.getY());
        }
        return true;
    }
}
