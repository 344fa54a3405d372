// Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib.*), which is not served: the
// surface the engine draws on. The stand-in has no render thread: work queued for the GL thread
// runs in order on the main looper.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private boolean touchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void queueEvent(Runnable runnable) {
        glHandler.post(runnable);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The engine takes every touch while touch is on; none once the game disabled it.
        return touchEnabled;
    }
}
