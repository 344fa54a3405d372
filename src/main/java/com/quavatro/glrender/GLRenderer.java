/*
 * Displays camera preview frames through a Preview object and letterboxes them so the preview
 * keeps its aspect ratio. GLSurfaceView calls onSurfaceCreated on the GL thread, which builds the
 * Preview and a SurfaceTexture over the Preview's external texture id, then hands that
 * SurfaceTexture to the RenderListener. onSurfaceChanged then sizes the viewport, and onDrawFrame
 * latches the newest image and draws it. The setters store the preview size and the rotation and
 * forward them once the Preview exists.
 */
package com.quavatro.glrender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GLRenderer implements GLSurfaceView.Renderer {
	private static final String				TAG								= "GLRenderer";

	protected int mScreenOrientation;

	protected boolean						mDebugFace						= false;
	
	protected boolean						mIsFrontCamera						= true;

	private Preview							mPreview;

	private int								mPreviewWidth;
	private int								mPreviewHeight;

	private SurfaceTexture					mSurfaceTexture;

	public interface RenderListener {
		void onReady(SurfaceTexture surfaceTexture);
	}
	private RenderListener	mListener;
	
	private Context							mContext;

	protected Handler							mHandler;
	/**
	 * Picks the three-plane I420 shader over the interleaved-chroma one; it is read only when
	 * onSurfaceCreated builds the Preview, so changing it later has no effect on the current
	 * Preview.
	 */
	private boolean is_I420_format = true;
	public GLRenderer(Context context,boolean is_I420___) {
		mContext = context;
		is_I420_format = is_I420___;
	}
	
	public SurfaceTexture getTexture() {
		return this.mSurfaceTexture;
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onDrawFrame(GL10 gl) {
		// Needs onSurfaceCreated to have run first, because mSurfaceTexture and mPreview are
		// created there; updateTexImage has to run on the thread that owns the GL context, which
		// is this one.
		GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		mSurfaceTexture.updateTexImage();
		mPreview.onDraw();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		adjustViewPort(width, height);
	}

	private void adjustViewPort(int width, int height) {
		// Fits the preview's width-to-height ratio to the surface's short side and centres it;
		// e.g. preview 640x480 gives ratio 1.333, so a 1080x1920 surface gets a 1080x1440 viewport
		// at y=(1920-1440)/2=240, and a 1920x1080 surface gets 1440x1080 at x=240.
		float ratio = (float) mPreviewWidth / mPreviewHeight;
		float newWidth, newHeight;
		if (width < height) {
			newWidth = width;
			newHeight = width * ratio;
			GLES20.glViewport(0, (int) ((height - newHeight) / 2), (int) newWidth, (int) newHeight);
		} else {
			newHeight = height;
			newWidth = height * ratio;
			GLES20.glViewport((int) ((width - newWidth) / 2), 0, (int) newWidth, (int) newHeight);
		}
		// Passes the fitted size on so the Preview's texel offsets match the area actually drawn.
		mPreview.setOutputSize((int) newWidth, (int) newHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.e(TAG, "onSurfaceCreated");
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		 // Creating the Preview compiles its shaders and generates textures, so it must happen
		 // here, where the GL context is current.
		 mPreview = new Preview(mContext,is_I420_format);
		 mPreview.setPreviewSize(mPreviewWidth, mPreviewHeight);

		 mSurfaceTexture = new SurfaceTexture(mPreview.getExternalTextureId());

		// The listener sees the SurfaceTexture only if it was set before this point; setting it
		// later does not replay the callback.
		if (mListener != null) {
			mListener.onReady(mSurfaceTexture);
		}
	}
	
	public void initCvFaceEngine(Context context) {
		mContext = context;
		// A Handler made without a Looper attaches to the calling thread's Looper, so this must be
		// called on a thread that has one.
		mHandler = new Handler();

	}
	
	public void adjustImageRotation(int rotation) {
		// Before onSurfaceCreated mPreview is null, so the call throws; that exception is only
		// logged and the rotation is not kept.
		try {
			mPreview.adjustImageRotation(rotation);
		} catch (Exception e) {
			Log.e(TAG, "Rotation exception");
		}
	}

	public void setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
		// Before the surface exists the size is only stored; onSurfaceCreated passes it to the new
		// Preview.
		if (null != mPreview) {
			mPreview.setPreviewSize(mPreviewWidth, mPreviewHeight);
		}
	}
	public void setIsFront(boolean front){
		mIsFrontCamera = front;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.mScreenOrientation = screenOrientation;
	}
	
	public RenderListener getRenderListener(){
		return mListener;
	}

	public Preview getPreview(){
		return mPreview;
	}

	public void setRenderListener(RenderListener listener){
		this.mListener = listener;
    }
	
	public void onDestroy() {
		if (null != mPreview) {
			mPreview.onDestroy();
		}
		if (null != mSurfaceTexture) {
			// Once released and set to null, onDrawFrame must not run again, since it uses
			// mSurfaceTexture without a check.
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}

	public void changePreview(){
		mPreview.changePreview();
	}
}
