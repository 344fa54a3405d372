/*
 * Owns an EGL10 display, config and context, plus a map of named window surfaces ("scenes") that
 * it renders through the listener. createSelfContext sets up the display, config and context,
 * sharing with an outside context when one was given. createGLScene wraps a caller's
 * SurfaceTexture as an on-screen scene, and createGLSceneOff builds its own texture and
 * SurfaceTexture as an offscreen one. renderscene calls engineUpdate once, then makes each scene
 * current, calls directRender with its key and swaps. destroyContext undoes all of it, and every
 * EGL step relies on createSelfContext having run first.
 */
package com.elrerix.mengine.wrap;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MKEngineWrapContext {
    private EGL10 egl10 = null;
    private EGLDisplay eglDisplay = null;
    private EGLConfig eglConfig = null;
    private EGLContext eglContext = null;
    private EGLContext shareEGLContext = null;
    /**
     * True only from createSelfContext until destroyGLContext; it guards eglDestroyContext so the
     * context is destroyed only when this object created it.
     */
    private boolean createSelf = false;
    /**
     * Keys are the scene names handed to directRender. Being a HashMap, the order in which scenes
     * render within a frame is not defined.
     */
    private Map<String, MKEGLSurface> scenemap = new HashMap<String, MKEGLSurface>();
    private MKEngineListener mkEngineListener = null;


    void setShareEGLContext(EGLContext sharecontext) {
        this.shareEGLContext = sharecontext;
    }

    boolean isShareEGLContext() {
        return shareEGLContext == null ? false : true;
    }


    public void setMkEngineListener(MKEngineListener listener) {
        this.mkEngineListener = listener;
    }

    /**
     * Unbinds first so no surface or context is current while it is destroyed, then goes surfaces,
     * context, display. With egl10 null afterwards, scene methods can be used again only after
     * createSelfContext.
     */
    void destroyContext() {
        egl10.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        destroyGLScene();
        destroyGLContext();
        egl10.eglTerminate(eglDisplay);
        this.mkEngineListener = null;
        shareEGLContext = null;
        eglDisplay = null;
        eglConfig = null;
        egl10 = null;

    }

    /**
     * Asks for one ES2-renderable RGBA8888 config with 8-bit depth and no stencil, takes the first
     * match and throws if none matches. It then creates an ES 2 context.
     */
    void createSelfContext() {
        createSelf = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
        }
        egl10 = (EGL10) EGLContext.getEGL();
        eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl10.eglInitialize(eglDisplay, version);

        int[] configSpec = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested; numConfigs tells whether any matched at all.
        if (egl10.eglChooseConfig(eglDisplay, configSpec, configs, 1, numConfigs)) {
            if (numConfigs[0] > 0) {
                eglConfig = configs[0];
            }
        }
        if (eglConfig == null) {
            throw new RuntimeException("eglConfig not initialized");
        }
        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        // Sharing with shareEGLContext lets this context see that context's textures and other
        // shared GL objects.
        eglContext = egl10.eglCreateContext(eglDisplay, eglConfig,
                shareEGLContext == null ? EGL10.EGL_NO_CONTEXT : shareEGLContext,
                attrib_list);
        int[] values = new int[1];
        egl10.eglQueryContext(eglDisplay, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values);
    }

    /**
     * The new surface is made current before the old entry is released, so glDeleteTextures in
     * freeTexture runs with a context bound. An old offscreen entry is freed and its surface
     * destroyed here; destroyGLScene(key) handles an old on-screen entry. The put then overwrites
     * either kind. If surface creation fails, the error is read to clear it and the old scene
     * stays.
     */
    public void createGLScene(String key, SurfaceTexture texture) {
        EGLSurface eglsurface = egl10.eglCreateWindowSurface(eglDisplay, eglConfig, texture, null);
        if (eglsurface == null || eglsurface == EGL10.EGL_NO_SURFACE) {
            egl10.eglGetError();
            return;
        }
        egl10.eglMakeCurrent(eglDisplay, eglsurface, eglsurface, eglContext);
        if (scenemap.containsKey(key)) {
            MKEGLSurface old = scenemap.get(key);
            if (old != null && old.mType == 0) {
                old.freeTexture();
                if (old.mEGLSurface != null) {
                    egl10.eglDestroySurface(eglDisplay, old.mEGLSurface);
                }
            }
            destroyGLScene(key);
        }

        MKEGLSurface surface = new MKEGLSurface();
        surface.mEGLSurface = eglsurface;
        surface.mType = 1;
        scenemap.put(key, surface);
    }

    /**
     * Cases by existing entry: one with no EGL surface is dropped and rebuilt; an on-screen one is
     * destroyed and replaced offscreen; an offscreen one with a surface is kept unchanged and not
     * made current. Only a newly built surface ends up current.
     */
    public void createGLSceneOff(String key) {
        MKEGLSurface surface = scenemap.get(key);
        if (surface != null) {
            if (surface.mEGLSurface == null) {
                scenemap.remove(key); //surface可能已经被销毁，删除数据
                surface.freeTexture();
                surface = null;
            } else if (surface.mType == 1) { //如果已经存在同名的屏幕缓冲
                destroyGLScene(key);
                scenemap.remove(key);
                surface = null;
            }
        }
        EGLSurface glsurface = null;
        if (surface == null) {
            surface = new MKEGLSurface();
            // glGenTextures works on whatever context is current on this thread.
            GLES20.glGenTextures(1, surface.mTextures, 0);
            surface.mSurfaceTexture = new SurfaceTexture(surface.mTextures[0]);
            EGLSurface eglsurface = egl10.eglCreateWindowSurface(eglDisplay, eglConfig, surface.mSurfaceTexture, null);
            if (eglsurface == null || eglsurface == EGL10.EGL_NO_SURFACE) {
                int errorcode = egl10.eglGetError();
                surface.freeTexture();
                Log.e("_MKEngineWrapContext", "EglSurface创建失败！ errorCode[" + errorcode + "]");
                return;
            } else {
                surface.mEGLSurface = eglsurface;
                surface.mType = 0;
                scenemap.put(key, surface);
                glsurface = eglsurface;
            }
        }
        if (glsurface != null) {
            egl10.eglMakeCurrent(eglDisplay, glsurface, glsurface, eglContext);
        }

    }

    /**
     * Ignores type, so both kinds are destroyed. Each surface is made current before its texture
     * is freed, so the delete reaches this context.
     */
    private void destroyGLScene() {
        Set<String> keyset = scenemap.keySet();
        Iterator<String> iterator = keyset.iterator();
        while (iterator.hasNext()) {
            MKEGLSurface surface = scenemap.get(iterator.next());
            if (surface == null) {
                continue;
            }
            if (surface.mEGLSurface != null) {
                egl10.eglMakeCurrent(eglDisplay, surface.mEGLSurface, surface.mEGLSurface, eglContext);
                surface.freeTexture();
                egl10.eglDestroySurface(eglDisplay, surface.mEGLSurface);

            }
        }
        scenemap.clear();
    }

    /**
     * Only on-screen (type 1) entries are removed and destroyed; offscreen entries, null entries
     * and unknown keys are left in place.
     */
    public void destroyGLScene(String s) {
        if (scenemap.containsKey(s)) {
            MKEGLSurface surface = scenemap.get(s);
            if (surface == null) {
                return;
            }
            if (surface.mType == 1) {
                scenemap.remove(s);
                if (surface.mEGLSurface != null) {
                    egl10.eglMakeCurrent(eglDisplay, surface.mEGLSurface, surface.mEGLSurface, eglContext);
                    egl10.eglDestroySurface(eglDisplay, surface.mEGLSurface);
                }
            }
        }
    }

    /**
     * eglContext is cleared either way; it is only destroyed when createSelfContext made it.
     */
    private void destroyGLContext() {
        if (createSelf) {
            createSelf = false;
            egl10.eglDestroyContext(eglDisplay, eglContext);
        }
        eglContext = null;

    }

    /**
     * A failed eglMakeCurrent returns false; its error is read and discarded.
     */
    private boolean activeScene(String sceneName) {
        MKEGLSurface surface = scenemap.get(sceneName);
        // eglDisplay is null after destroyContext, so no scene is made current after teardown.
        if (surface == null || surface.mEGLSurface == null || eglDisplay == null) {
            return false;
        }
        if (!egl10.eglMakeCurrent(eglDisplay, surface.mEGLSurface, surface.mEGLSurface, eglContext)) {
            egl10.eglGetError();
            return false;
        }
        return true;
    }

    private void swapScene(String sceneName) {
        MKEGLSurface surface = scenemap.get(sceneName);
        if (surface == null || surface.mEGLSurface == null || eglDisplay == null) {
            return;
        }
        egl10.eglSwapBuffers(eglDisplay, surface.mEGLSurface);
    }

    /**
     * engineUpdate runs once per frame even with no scenes. A scene that fails to become current
     * is skipped for that frame. After destroyContext the listener is null and this does nothing.
     */
    void renderscene() {
        if (mkEngineListener != null) {
            mkEngineListener.engineUpdate();
            Set<String> keyset = scenemap.keySet();
            Iterator<String> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                String sceneName = iterator.next();
                if (activeScene(sceneName)) {
                    mkEngineListener.directRender(sceneName);
                    swapScene(sceneName);
                }
            }
        }
    }

    private class MKEGLSurface {
        EGLSurface mEGLSurface = null;
        int mType = 0; //0纹理,1屏幕
        /**
         * glGenTextures fills index 0; freeTexture sets the array to null.
         */
        int[] mTextures = new int[1];
        SurfaceTexture mSurfaceTexture = null;

        /**
         * Safe to call twice, since it nulls what it frees. For on-screen scenes the texture id
         * stays 0 and no SurfaceTexture is set, so it does nothing.
         */
        void freeTexture() {
            if (mTextures != null && mTextures[0] != 0) {
                GLES20.glDeleteTextures(1, mTextures, 0);
                mTextures = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
    }

}
