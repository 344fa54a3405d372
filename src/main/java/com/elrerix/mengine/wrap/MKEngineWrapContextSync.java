/*
 * Plays the same scene-rendering role as MKEngineWrapContext, but hands EGL work to FMEglMgr and
 * surface records to FMSurfaceMgr. The EGL setup happens at once in the constructor, on the
 * constructing thread. A null texture in createGLScene gives an offscreen scene backed by a new
 * texture; otherwise the caller's SurfaceTexture is wrapped. renderscene clears each scene before
 * directRender and swaps, and destroy tears down all scenes and then the EGL manager.
 */
package com.elrerix.mengine.wrap;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import java.util.Iterator;
import java.util.Set;

import javax.microedition.khronos.egl.EGLContext;

public class MKEngineWrapContextSync {
    private FMEglMgr mFMEgl = null;
    private FMSurfaceMgr mSurfaceMgr = new FMSurfaceMgr();
    private MKEngineListener mkEngineListener = null;

    public MKEngineWrapContextSync(EGLContext sharecontext) {
        mFMEgl = new FMEglMgr();
        mFMEgl.create(sharecontext);
    }


    public void setMkEngineListener(MKEngineListener listener) {
        this.mkEngineListener = listener;
    }

    void destroy() {

        _destroyGLScene();
        if (mFMEgl != null) {
            mFMEgl.destroy();
        }
        mFMEgl = null;
    }

    /**
     * glGenTextures in the null-texture branch works on whatever context is current on this
     * thread.
     */
    public void createGLScene(String key, SurfaceTexture texture) {
        FMSurfaceMgr.FMSurface surface = new FMSurfaceMgr.FMSurface();
        if (texture == null) {
            surface.mType = 0;
            GLES20.glGenTextures(1, surface.mTextures, 0);
            surface.mSurfaceTexture = new SurfaceTexture(surface.mTextures[0]);
        } else {
            surface.mType = 1;
            surface.mSurfaceTexture = texture;
        }
        surface.mEGLSurface = mFMEgl.eglCreateWindowSurface(surface.mSurfaceTexture);
        mSurfaceMgr.add(key, surface);
    }

    /**
     * Entries without an EGL surface are not destroyed, but the whole map is cleared anyway.
     */
    private void _destroyGLScene() {
        if (mSurfaceMgr.size() > 0) {
            Set<String> keyset = mSurfaceMgr.getSurfaceMap().keySet();
            Iterator<String> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                FMSurfaceMgr.FMSurface surface = mSurfaceMgr.getSurfaceMap().get(iterator.next());
                if (surface == null) {
                    continue;
                }
                if (surface.mEGLSurface != null) {
                    mFMEgl.eglDestroySurface(surface.mEGLSurface);
                    surface.destroy();
                }
            }
            mSurfaceMgr.clear();
        }
    }

    /**
     * Unlike the other context class, this removes a scene of either type. The surface is made
     * current before it is destroyed.
     */
    public void destroyGLScene(String s) {
        FMSurfaceMgr.FMSurface surface = mSurfaceMgr.remove(s);
        if (surface == null) {
            return;
        }
        if (surface.mEGLSurface != null) {
            mFMEgl.glMakeCurrent(surface.mEGLSurface);
            mFMEgl.eglDestroySurface(surface.mEGLSurface);
            surface.destroy();
        }
    }


    /**
     * Reports true whenever the scene has a surface; the result of glMakeCurrent is not checked.
     */
    private boolean activeScene(String sceneName) {
        FMSurfaceMgr.FMSurface surface = mSurfaceMgr.getSurface(sceneName);
        if (surface == null || surface.mEGLSurface == null) {
            return false;
        }
        mFMEgl.glMakeCurrent(surface.mEGLSurface);
        return true;
    }

    private void swapScene(String sceneName) {
        FMSurfaceMgr.FMSurface surface = mSurfaceMgr.getSurface(sceneName);
        if (surface == null || surface.mEGLSurface == null) {
            return;
        }
        mFMEgl.eglSwapBuffers(surface.mEGLSurface);
    }

    void renderscene() {
        if (mkEngineListener != null) {
            mkEngineListener.engineUpdate();
            Set<String> keyset = mSurfaceMgr.getSurfaceMap().keySet();
            Iterator<String> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                String sceneName = iterator.next();
                if (activeScene(sceneName)) {
                    // Clears to opaque red (1, 0, 0, 1) first, so any pixel the listener leaves
                    // undrawn shows red.
                    GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    mkEngineListener.directRender(sceneName);
                    swapScene(sceneName);
                }
            }
        }
    }



}
