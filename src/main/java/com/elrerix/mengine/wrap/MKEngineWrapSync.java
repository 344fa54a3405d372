/*
 * Threadless variant where the caller drives everything on its own thread. init builds an
 * MKEngineWrapContextSync, which sets up EGL right away, and start only calls the listener's start
 * hook. Each updateRenderThread call runs the queued commands and then renders one frame. destroy
 * clears queued commands and calls the listener's stop hook.
 */
package com.elrerix.mengine.wrap;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class MKEngineWrapSync {
    private final List<Runnable> queueRunnable = new ArrayList();
    private MKEngineWrapContextSync mGLContext = null;
    private MKEngineListener engineListener = null;

    public MKEngineWrapSync() {

    }

    public MKEngineWrapContextSync getWrapContext(){
        return mGLContext;
    }
    /**
     * 初始化
     * @param context 共享的EGLContext
     */
    public void init(EGLContext context , MKEngineListener listener){
        engineListener = listener;
        if(mGLContext == null) {
            mGLContext = new MKEngineWrapContextSync(context);
            mGLContext.setMkEngineListener(listener);
        }
    }

    /**
     * 释放资源
     */
    public void destroy(){
        _destroy();
    }

    /**
     * 启动引擎
     */
    public void start(){
        _start();

    }

    /**
     * 添加OPENGL的绘制命令
     */
    public void pushCommand(Runnable runnable){
        synchronized (queueRunnable) {
            queueRunnable.add(queueRunnable.size(), runnable);
        }
    }

    private void clearCommand(){
        synchronized (queueRunnable) {
            queueRunnable.clear();
        }
    }

    private void _destroy() {
        clearCommand();
        if(engineListener != null) {
            engineListener.thread_stopEngine();
            engineListener = null;
        }
    }

    private void _start(){
        if(engineListener != null) {
            engineListener.thread_startEngine();
        }
    }

    private void _manualMode(){
        mGLContext.renderscene();
    }


    /**
     * Must follow init. Commands run with the queue locked, and the length is taken first, so a
     * command pushed by a running command waits for the next call. One frame is then rendered.
     */
    public void updateRenderThread(){
        synchronized (queueRunnable) {
            if (!queueRunnable.isEmpty()) {
                int length = queueRunnable.size();
                for (int queueSize = 0; queueSize < length; queueSize ++) {
                    Runnable runnable = queueRunnable.remove(0);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
        _manualMode();
    }


}
