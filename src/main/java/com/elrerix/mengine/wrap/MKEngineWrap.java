/*
 * Drives an MKEngineWrapContext from a dedicated render thread. init stores the listener and
 * builds the context around an optional shared EGLContext, start spawns the thread, and destroy
 * stops it and waits for it to end. On the thread, the listener's start hook runs and the context
 * creates its own EGL context. Each loop pass then drains the Runnables queued by other threads
 * and renders, either every pass (automatic) or only after updateRenderThread asks (manual). init
 * must come before start, because every loop pass renders through mGLContext; queueRunnable and
 * renderLock are shared across threads and locked on themselves.
 */
package com.elrerix.mengine.wrap;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class MKEngineWrap {
    private final List<Runnable> queueRunnable = new ArrayList();
    private MKEngineWrapContext mGLContext = null;
    private MKEngineListener engineListener = null;
    /**
     * Held for the whole of each renderscene call, so code elsewhere that takes this lock holds
     * off the next frame until it lets go.
     */
    public final Object mRenderThreadLock = new Object();         //渲染线程锁，方便锁住线程
    private MaThread mThread = null;
    /**
     * Used only as a pending-render flag in manual mode: updateRenderThread adds entries and
     * _manualMode clears them all, so three requests made before a frame still cause one render.
     */
    private final List<Integer> renderLock = new ArrayList();

    /**
     * Read on the render thread each pass; any value other than ENGINE_MANUAL_MODE behaves as
     * automatic.
     */
    private int mEngineRunningMode ;

    /**
     * 渲染线程 自动模式
     */
    public static final int ENGINE_AUTOMATIC_MODE = 0;
    /**
     * 渲染线程 手动模式
     */
    public static final int ENGINE_MANUAL_MODE = 1;

    public MKEngineWrap(){
        mEngineRunningMode = ENGINE_AUTOMATIC_MODE;
    }

    public MKEngineWrap(int engineMode){
        mEngineRunningMode = engineMode;
    }

    public MKEngineWrapContext getWrapContext(){
        return mGLContext;
    }
    /**
     * 初始化
     * @param context 共享的EGLContext
     */
    public void init(EGLContext context , MKEngineListener listener){
        engineListener = listener;
        if(mGLContext == null) {
            mGLContext = new MKEngineWrapContext();
            mGLContext.setShareEGLContext(context);
            mGLContext.setMkEngineListener(listener);
        }
    }


    public boolean isShareEGLContext(){
        return mGLContext == null ? false : mGLContext.isShareEGLContext();
    }
    /**
     * 释放资源
     */
    public void destroy(){
        if(mThread != null) {
            mThread.stopThread();
            if (mThread != Thread.currentThread()) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mThread = null;
        }
    }

    /**
     * 启动渲染线程
     */
    public void start(){
        mThread = new MaThread();
        mThread.start();
    }

    /**
     * 添加OPENGL的绘制命令
     */
    public void pushCommand(Runnable runnable){
        if(mThread == null || mThread.isStop) {
            return;
        }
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
        // Runs on the render thread after the loop ends, so the listener hears of the stop before
        // the GL context is destroyed.
        // Mirrors _start: without a listener no EGL context was created, so none is destroyed.
        if (engineListener != null) {
            engineListener.thread_stopEngine();
            if (mGLContext != null) {
                mGLContext.destroyContext();
            }
        }
        // Cleared even without a listener, so isShareEGLContext reports false afterwards and a
        // later init builds a fresh context.
        mGLContext = null;
        engineListener = null;
    }

    private void _start(){
        if(engineListener != null) {
            engineListener.thread_startEngine();
            mGLContext.createSelfContext();
        }
    }

    /**
     * The size check outside the lock is only a quick look; the clear happens under the lock. With
     * nothing pending it sleeps 10 ms so the loop does not spin.
     */
    private void _manualMode(){
        if(renderLock.size() > 0){
            synchronized (renderLock){
                renderLock.clear();
            }
            synchronized (mRenderThreadLock) {
                mGLContext.renderscene();
            }
        }else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders and then sleeps 10 ms, so frames come at most once per 10 ms plus render time.
     */
    private void _automaticMode(){
        synchronized (mRenderThreadLock) {
            mGLContext.renderscene();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void updateRenderThread(){
        synchronized (renderLock) {
            renderLock.add(0);
        }
    }

    private class MaThread extends Thread {
        /**
         * Set by stopThread on the caller's thread and read by the loop on each pass and by
         * pushCommand.
         */
        boolean isStop = false;

        MaThread(){
            isStop = false;
        }
        void stopThread(){
            isStop = true;
        }

        @Override
        public void run() {
            _start();
            while (!isStop) {
                synchronized (queueRunnable) {
                    if (!queueRunnable.isEmpty()) {
                        // The length is taken before running anything. A command that calls
                        // pushCommand on this thread re-enters the held lock and appends, and that
                        // new command waits for the next pass; for example, with 2 queued, 2 run
                        // even if the first adds a third.
                        int length = queueRunnable.size();
                        for (int queueSize = 0; queueSize < length; queueSize ++) {
                            Runnable runnable = queueRunnable.remove(0);
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }
                }
                if(mEngineRunningMode == ENGINE_MANUAL_MODE){
                    _manualMode();
                }else{
                    _automaticMode();
                }
            }
            // Teardown runs here on the render thread, after the loop ends.
            _destroy();
        }
    }


}
