/*
 * Java side of a native video publisher. The static block loads the native libraries and calls
 * native_init before any instance exists. The constructor hands native code a WeakReference, so
 * callbacks through postEventFromNative do not keep the sender alive. setPreviewParams sizes a
 * direct buffer and configures native code. Each previewFrame(byte[]) call then copies a camera
 * frame into that buffer and calls the argument-less native previewFrame(). Native events go to a
 * main-thread handler and then through onVideoEvent to the listener set by setEventListener.
 * release clears pending messages and frees native state.
 */
package com.quavatro.meelivevideo;

import com.quavatro.meelivevideo.quality.QualityAssurance;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoSender implements VideoEvent.EventListener {
	private static String TAG = "VideoSender-java";


	private int mNativeContext=0;
	private VideoEvent.EventListener mEventListener;
	private VideoEvent.EventHandler mEventHandler;

	private ByteBuffer mByteBuffer;

	private int mCapLevel=0; // 0: YUV; 1:RGBA

	static {
		VideoEngine.loadLibraries(); 
        // Must follow loadLibraries: calling a native method before its library is loaded throws
        // UnsatisfiedLinkError.
        native_init();
	}	

	private static native void native_init();
	private native void native_setup(Object sender_this);
	private native void native_finalize();
	public native boolean isSending();
	
	public native void setServerUrl(String server_url, boolean b);
	public native void setOptInfo(String opt_name, String opt_data, boolean is_live);
	public native void startSend(boolean hardEncoder);
	public native void stopSend();
	private native void previewFrame();



	public native void _setPreviewParams(int width, int height, int rotation,int frameRate, int bitrate, int keyFrameInterval, int capLevel, boolean lower, boolean enableFaceDetect);

	public native int sendSeiExtMsg(String data, int sei_type);
	public native int getNetWorkChangeValue();


	public native void setBitrate(int mediumBitrate,int highBitrate);
	public native void setFlip(boolean isFlip);
	public native void setFrameRate(int frameRate, int frameRateMode);
	public native void setFrontMirror(boolean frontMirror);
	public native Object getHWEncoder();

	public native void setInitBandWitdh(int width, int height,int minbt,int maxbt);
	public native void setVideoSpeed(float speed);
	public native int postEventAI(int type, String exdata, int dateLength, long time);
	public native void enableShortVideoSetting(boolean enable);

	public native void setNativeAudioCtx(int ctx);


	public native void setNetworkClass(int value);
	public static native void submitQualityInfo(boolean submit);
	public static  native  void beginQualityAssurance();
	public static  native void YV12_YUV420P(byte[] alpha, byte[] yv12_out, int w, int h);
	public static  native void NV21_YUV420P(byte[] nv21, byte[] pOutput, int w, int h);


	public VideoSender()
	{
		// May be null (see EventHandler.getEventHandler), which is why sendEvent and
		// postEventFromNative check it.
		mEventHandler = VideoEvent.EventHandler.getEventHandler(this);
		native_setup(new WeakReference(this));
		QualityAssurance.changeLogType(256);
	}
	
	public void sendEvent(int event_type)
	{	
		if(mEventHandler != null)
			mEventHandler.sendEmptyMessage(event_type);
	}
	
	public void setEventListener(VideoEvent.EventListener l) {
		mEventListener = l;
	}

	/**
	 * Called from native code with the WeakReference passed to native_setup. If the sender has
	 * been collected, the event is dropped.
	 */
	private static void postEventFromNative(Object weakThiz, int what) {
		VideoSender mp = (VideoSender) ((WeakReference) weakThiz).get();
		if (mp == null) {
			return;
		}
		if (mp.mEventHandler != null) {
			mp.mEventHandler.sendEmptyMessage(what);
		}
	}
	
	
	public void previewFrame(byte[] camera)
	{	
		// Frames that arrive before setPreviewParams or after release are dropped, because the
		// buffer is null then.
		if(mByteBuffer!=null){
			// Resets the position to 0 so each frame is written from the start. Without it, the
			// second put would continue after the first frame and throw BufferOverflowException.
			mByteBuffer.rewind();

			// Only capLevel 0 copies the array; other levels call native previewFrame with the
			// buffer untouched. The array must not be longer than the buffer: 1280x720 gives
			// 1382400 bytes, and a longer array throws BufferOverflowException.
			if(mCapLevel==0) mByteBuffer.put(camera,0,camera.length);
			previewFrame();
		}
	}

	public void release() {
		if (mEventHandler != null) {
			// Passing null removes every queued message, so the listener gets no stale events
			// after release.
			mEventHandler.removeCallbacksAndMessages(null);
		}
		_release();

		mByteBuffer=null;
	}
	
	private native void _release();

	
    public void setPreviewParams(int senWidth,int senHeight,int produceWidth, int produceHeight, int fps,int kbps, int capLevel, boolean lower, boolean enableFaceDetect)
	{
        mCapLevel=capLevel;
        // The buffer is sized from the sensor size, not the produced size. For 1280x720 that is
        // 1280*720*3/2 = 1382400 bytes at level 0, or 1280*720*4 = 3686400 bytes otherwise.
        if(mCapLevel==0) mByteBuffer=java.nio.ByteBuffer.allocateDirect(senWidth*senHeight*3/2);
        else mByteBuffer=java.nio.ByteBuffer.allocateDirect(senWidth*senHeight*4);

    	 _setPreviewParams(senWidth,senHeight,produceWidth, produceHeight, fps, kbps,mCapLevel,lower, enableFaceDetect);
	}

	
	@Override  
    protected void finalize() throws Throwable 
	{
		super.finalize();  
		native_finalize();
    }


	/**
	 * Reached through mEventHandler, so the listener runs on the main thread.
	 */
	@Override
	public void onVideoEvent(int eventType) {
		if (mEventListener != null) {
			mEventListener.onVideoEvent(eventType);
		}
	}

}
