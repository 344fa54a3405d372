// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: a game
// embedded as a view in the host's FrameLayout rather than in its own activity. No script runs:
// doCallJSFunc hands the call to Cocos2dxJavascriptJavaBridge as the script funcName(data, cb),
// where tests can read it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class Cocos2dxGameView {

    private static Activity sActivity;

    private final FrameLayout layout;
    private final JSONObject config;
    private Cocos2dxGLSurfaceView surfaceView;
    private boolean running;
    private boolean paused;

    public Cocos2dxGameView(Activity activity, FrameLayout layout, JSONObject config) {
        sActivity = activity;
        this.layout = layout;
        this.config = config;
        surfaceView = new Cocos2dxGLSurfaceView(activity);
        layout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        running = true;
    }

    public static Activity getContext() {
        return sActivity;
    }

    public JSONObject getConfig() {
        return config;
    }

    public boolean isRunning() {
        return running && !paused;
    }

    /** Dropped once the view has exited. */
    public void runOnGLThread(Runnable runnable) {
        if (surfaceView != null) {
            surfaceView.queueEvent(runnable);
        }
    }

    public void doCallJSFunc(String data, String funcName, String cb) {
        if (running) {
            Cocos2dxJavascriptJavaBridge.evalString(funcName + "(" + JSONObject.quote(data) + "," + cb + ")");
        }
    }

    public void doStopEngine() {
        running = false;
    }

    public void doExitView() {
        running = false;
        if (surfaceView != null) {
            layout.removeView(surfaceView);
            surfaceView = null;
        }
        if (sActivity != null && layout.getContext() == sActivity) {
            sActivity = null;
        }
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        running = false;
    }
}
