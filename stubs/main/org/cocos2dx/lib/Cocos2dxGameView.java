// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: a game
// embedded as a view in the host's FrameLayout rather than in its own activity. No script runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class Cocos2dxGameView {

    private static Activity sActivity;

    private final FrameLayout layout;
    private Cocos2dxGLSurfaceView surfaceView;

    public Cocos2dxGameView(Activity activity, FrameLayout layout, JSONObject config) {
        sActivity = activity;
        this.layout = layout;
        surfaceView = new Cocos2dxGLSurfaceView(activity);
        layout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public static Activity getContext() {
        return sActivity;
    }

    /** Dropped once the view has exited. */
    public void runOnGLThread(Runnable runnable) {
        if (surfaceView != null) {
            surfaceView.queueEvent(runnable);
        }
    }

    public void doCallJSFunc(String data, String funcName, String cb) {
    }

    public void doStopEngine() {
    }

    public void doExitView() {
        if (surfaceView != null) {
            layout.removeView(surfaceView);
            surfaceView = null;
        }
        if (sActivity != null && layout.getContext() == sActivity) {
            sActivity = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
