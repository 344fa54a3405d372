/*
 * Singleton that runs camera frames through face detection and then an effect engine, and relays
 * the engine's callbacks to a listener as numbered handler messages. After getInstance, init
 * creates the engine once, works out an optional vertical crop and creates the effect scene;
 * setEffectResPath and the eye and face toggles then choose what is drawn. Process is called per
 * frame: it detects faces, converts the results into landmark lists and feeds them to the engine,
 * either returning a texture id or writing the processed pixels back into the caller's array. The
 * two paths share initDropCount, resPath and the enable flags, and unInit followed by finalRelease
 * tears everything down in that order.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import com.elrerix.mengine.entity.LanmarkList;
import com.elrerix.mengine.yingke.FmAppManager;
import com.elrerix.mengine.yingke.OnEffectListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ElreRixEffect implements OnEffectListener {
	/**
	 * Cleared by finalRelease, so the next getInstance builds a fresh object.
	 */
	private static ElreRixEffect instance = null;
	private final String TAG = "ElreRixEffect";
	public final static int EFFECT_FRONT_CAMERA = 0;
	public final static int EFFECT_BACK_CAMERA = 1;

	private BeautyFaceDetect mBeautyFace = null;
	private FmAppManager mAppManager = null;
	private boolean mEnableBeauty = false;
	private boolean mEnableEffect = false;
	private boolean mEyeIsBlink = false;
	private boolean mMouthIsOpen = false;
	private VideoEvent.EffectEventHandler mEventHandler;
	private VideoEvent.EffectEventListener mEffectEventListener = null;
	/**
	 * Only YV12 triggers the extra revert pass at the end of Process.
	 */
	private int imageFormat = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int processImageWidth = 0;
	private int processImageHeight = 0;
	
	/**
	 * Rows dropped from both the top and the bottom of each frame; non-zero only for 640x480
	 * input.
	 */
	private int cutOffset = 0;
	private String resPath = null;
	private String curMusicPath;
	/**
	 * Byte offsets and lengths into a semi-planar frame (full-size luma plane, then one half-size
	 * interleaved chroma plane) that select the uncropped middle rows; they are set in init only
	 * when cropping.
	 */
	private int srcImageCutYOffset = 0;
	private int srcImageCutUVOffset = 0;
	private int dstImageCutYSize = 0;
	private int dstImageCutUVSize = 0;
	
	private boolean isGiftEffect = false;
	private boolean isGiftEffectDelayFlag = false;
	private boolean isGiftPlaying = false;
	private boolean isGiftThreadRuning = false;
	private long preTime = 0;
	/**
	 * Fixed when the engine is first created: true if init received an EGL context, so Process
	 * returns a texture id instead of rewriting the byte array.
	 */
	private boolean isUseTexIdInput = false;
	private int inputTexID = 0;
	private final String SCENES_GIFT = "SCENES_GIFT";
	private final String SCENES_EFFECT = "SCENES_EFFECT";
	/**
	 * Direct buffer sized to one cropped frame; it carries pixels to the engine and the processed
	 * result back.
	 */
	private ByteBuffer camDataBuffer = null;
	/**
	 * Output is withheld while initDropCount is 0, 1 or 2, so three frames are skipped after each
	 * reset.
	 */
	private final static int DROP_FRAME_NUM = 2;
	private final Object initSyncObj = new Object();
	private boolean isCurMusicLoop = false;
	private boolean isCurMusicStoped = false;
	/**
	 * Reset whenever a resource, the scene or the camera changes, restarting the frame skip.
	 */
	private int initDropCount = 0;
	private byte[] tempEffectBuf;
	private boolean isEffectInited = false;
	private boolean isEyeEffectEnable = false;
	private boolean isFaceEffectEnable = false;
	private float curEyeValue = 0;
	private float curFaceValue = 0;
	// 0: unknown, 1: face detected, 2: no face detected
	int isFaceDetectedState = 0;
	
	/**
	 * The handler wraps the listener; unInit and unInitGift set it to null, so this must be called
	 * again before messages flow.
	 */
	public void setEffectEventListener(VideoEvent.EffectEventListener mEffectEventListener) {
		this.mEffectEventListener = mEffectEventListener;
		this.mEventHandler = VideoEvent.EffectEventHandler.getEventHandler(this.mEffectEventListener);
	}

	private ElreRixEffect() {
		if (mBeautyFace == null)
			mBeautyFace = new BeautyFaceDetect();
	}

	public synchronized static ElreRixEffect getInstance() {
		if (instance == null) {
			Log.e("fmdbg","new ElreRixEffect");
			instance = new ElreRixEffect();
		}
		return instance;
	}

	/**
	 * A second call reuses the existing engine, and isUseTexIdInput keeps its first value, but the
	 * size, crop, buffer, rotation and scene are rebuilt. format is stored before the lock.
	 */
	public void init(Context context, EGLContext eglContext, int tex_id,
			String effect_path, int width, int height, int format, int mInitCameraFacing) {
		this.imageFormat = format;
		synchronized (initSyncObj) {
			if (mBeautyFace == null)
				mBeautyFace = new BeautyFaceDetect();
			if (mAppManager != null) {
				Log.e("fmdbg","effect mAppManager already here" + mAppManager);
		    } else {
				mAppManager = new FmAppManager();

				mAppManager.addSearchPath("/");
				mAppManager.addSearchPath(effect_path);

				isUseTexIdInput =  eglContext != null;
				mAppManager.init(context, eglContext, 1);
				mAppManager.setOnEffectListener(this);
			}
			
			this.imageWidth = width;
			this.imageHeight = height;
			
			Log.e("fmdbg","fmdbg imageWidth:" + this.imageWidth + " imageHeight:" + this.imageHeight
					+ " this.mAppManager:" + this.mAppManager + " shaderPath:" + effect_path);
			
			// 640x480 frames are cropped vertically before processing
			if ((this.imageWidth == 640) && (this.imageHeight == 480)) {
				cutOffset = 56;

				srcImageCutYOffset =cutOffset * this.imageWidth;
				srcImageCutUVOffset = this.imageHeight * this.imageWidth + cutOffset * this.imageWidth / 2;
				dstImageCutYSize = this.imageWidth * (this.imageHeight - cutOffset * 2);
				dstImageCutUVSize = this.imageWidth * (this.imageHeight - cutOffset * 2) / 2;
			} else {
				cutOffset = 0;
			}
			processImageWidth = width;
			processImageHeight = height - cutOffset * 2;

			initDropCount = 0;
			// For the crop case this is 640*368*3/2=353280 bytes, which is exactly the two copied
			// lengths added together. Without a crop, frames passed to Process must be exactly
			// width*height*3/2 bytes, or the put or get on this buffer throws.
			camDataBuffer = ByteBuffer.allocateDirect(processImageWidth * processImageHeight * 3 / 2);
			inputTexID = tex_id;
			// Front frames are rotated by 270 and back frames by 90; any other facing value leaves
			// the rotation unset.
			if (mInitCameraFacing == EFFECT_FRONT_CAMERA) {
				mAppManager.setCameraDsp(SCENES_EFFECT, 0, processImageWidth, processImageHeight, 270);
			} else if (mInitCameraFacing == EFFECT_BACK_CAMERA) {
				mAppManager.setCameraDsp(SCENES_EFFECT, 0, processImageWidth, processImageHeight, 90);
			}

			// Texture input binds the scene to the caller's texture id; otherwise an offscreen
			// scene is created that reads its pixels from camDataBuffer.
			if (isUseTexIdInput) {
				mAppManager.createSceneOffForNor(SCENES_EFFECT, inputTexID, processImageWidth, processImageHeight);
			} else {
				mAppManager.createSceneOff(SCENES_EFFECT, processImageWidth, processImageHeight, false);
			}
			isEffectInited = true;
			Log.e("fmdbg","updateRenderThread call 1");
			mAppManager.updateRenderThread();
			Log.e("fmdbg","face effect init over");
		}
	}

	public void setFaceDetectTrackDataPath(String path, Context mContext) {
		if (mBeautyFace != null) {
			mBeautyFace.initBeautyFaceDetect(path, mContext);
		}
	}

	/**
	 * A non-null path loads that resource into the effect scene. null clears the scene and
	 * releases any music the resource started. Either way, detection is told whether a resource is
	 * now loaded. Does nothing before init.
	 */
	public void setEffectResPath(String path) {
		if (mAppManager == null) {
			return;
		}
		resPath = path;
		Log.e("fmdbg","resPath:" + resPath);
		if (resPath != null) {
			initDropCount = 0;
			mAppManager.updateEffect(SCENES_EFFECT, resPath);
		} else {
			if (curMusicPath != null) {
				FMAudioPlayer.getInstance().release(curMusicPath);		
				curMusicPath = null;
			}
			mAppManager.clearEffect(SCENES_EFFECT);
		}
		mBeautyFace.enableDetectFace(mEnableEffect,
				resPath == null ? false : true);
		Log.e("fmdbg","setEffectResPath out");
	}

	/**
	 * The mute state is stored even when nothing is playing, so onAudio honours it when a resource
	 * later asks for music.
	 */
	synchronized public void changeEffectMusicSate(boolean mute) {
		if (curMusicPath != null) {
			isCurMusicStoped = mute;
			if (mute) {
				FMAudioPlayer.getInstance().stop(curMusicPath);
			} else {
				FMAudioPlayer.getInstance().start(curMusicPath, isCurMusicLoop);
			}
		} else {
			isCurMusicStoped = mute;
		}
	}

	public class ElreRixEffectExeption extends java.lang.Exception {

	};
	
	/**
	 * Slot 201 is the one enableEyeEffect loads into; the value is stored so onEffectLoadComplete
	 * can apply it again after a load.
	 */
	public void changeEyeEffect(float progress){
		if (mAppManager == null) {
			return;
		}
		curEyeValue = progress;
		Log.e("fmdbg","eye value:" + progress);
        mAppManager.adjustFaceEffectVal(SCENES_EFFECT, 201, progress);   
	}
	
	/**
	 * Loading needs both a path and bCanSee; otherwise slot 201 is cleared. Detection stays
	 * requested while either the eye slot or the face slot is active.
	 */
	public void enableEyeEffect(String path, boolean bCanSee){
		if (mAppManager == null) {
			return;
		}
		
		if(path != null && bCanSee){
			initDropCount = 0;
			isEyeEffectEnable = true;
			mAppManager.updateEffect(SCENES_EFFECT, 201, path);
		}else{
			isEyeEffectEnable = false;
			mAppManager.clearEffect(SCENES_EFFECT, 201);
		}
		
		mBeautyFace.enableDetectFace(mEnableEffect,
				(isEyeEffectEnable || isFaceEffectEnable) ? true : false);
		Log.e("fmdbg","enableEyeEffect ok");
	}
	
	/**
	 * Same as changeEyeEffect, but for slot 202, which enableFaceEffect manages.
	 */
	public void changeFaceEffect(float progress){
		if (mAppManager == null) {
			return;
		}
		curFaceValue = progress;
		Log.e("fmdbg","face value:" + progress);
        mAppManager.adjustFaceEffectVal(SCENES_EFFECT, 202, progress);   
	}
	
	public void enableFaceEffect(String path, boolean bCanSee){
		if (mAppManager == null) {
			return;
		}
		if(path != null && bCanSee){
			initDropCount = 0;
			isFaceEffectEnable = true;
			mAppManager.updateEffect(SCENES_EFFECT, 202, path);
		}else{
			isFaceEffectEnable = false;
			mAppManager.clearEffect(SCENES_EFFECT, 202);
		}
		
		mBeautyFace.enableDetectFace(mEnableEffect,
				(isEyeEffectEnable || isFaceEffectEnable) ? true : false);
		Log.e("fmdbg","enableFaceEffect ok");
	}
	
	/**
	 * Suspends and rebuilds the scene with the new rotation, using the size computed in init, then
	 * resets the frame skip so the first output frames after the switch are not used.
	 */
	public void setEffectCameraOrient(int facing){
		if (mAppManager == null) {
			return;
		}
		mAppManager.suspend(SCENES_EFFECT);
		Log.e("fmdbg","setEffectCameraOrient before inputTexID:" + inputTexID);
		if (facing == EFFECT_BACK_CAMERA) {
			mAppManager.setCameraDsp(SCENES_EFFECT, 0, processImageWidth, processImageHeight, 90);
		} else if (facing == EFFECT_FRONT_CAMERA) {
			mAppManager.setCameraDsp(SCENES_EFFECT, 0, processImageWidth, processImageHeight, 270);
		}
		if (isUseTexIdInput) {
			mAppManager.createSceneOffForNor(SCENES_EFFECT, inputTexID, processImageWidth, processImageHeight);
		} else {
			mAppManager.createSceneOff(SCENES_EFFECT, processImageWidth, processImageHeight, false);
		}
		initDropCount = 0;
	}

	public void enableBeauty(boolean bCanSee) {
		if (mBeautyFace != null) {
			mBeautyFace.enableBeautyFace(bCanSee);
			mEnableBeauty = bCanSee;
		}
	}

	public void setBeautySoftAndBright(int soft, int bright) {
		if (mBeautyFace != null) {
			mBeautyFace.setBeautySoftAndBright(soft, bright);
		}
	}

	/**
	 * The second argument to detection only reflects resPath, not the eye or face slots.
	 */
	public void enableEffect(boolean bCanSee) {
		if (mBeautyFace != null) {
			mBeautyFace.enableDetectFace(bCanSee, resPath == null ? false : true);
			mEnableEffect = bCanSee;
		}
	}

	public void setPreviewParams(int width, int height, int stride, int align,
			int format, int camera) {
		// Other image formats are ignored, and the detector keeps its previous parameters.
		if (mBeautyFace != null && ((format == ImageFormat.YV12) || (format == ImageFormat.NV21))) {	
			Log.e("fmdbg","mBeautyFace cameraFacing:" + camera);
			mBeautyFace.setPreviewParams(width, height, stride, align, format,
					camera);
		}
	}

	public boolean effectIsEnabled() {
		// The same test gates Process and updateRender: in byte mode any enabled effect counts,
		// but texture mode also needs a loaded resource or an active eye or face slot.
		return mEnableEffect && (!isUseTexIdInput || resPath != null || isEyeEffectEnable || isFaceEffectEnable);
	}

	/**
	 * Returns the engine's texture id only in texture mode, once the frame skip is over; otherwise
	 * it returns 0, and in byte mode the result is written back into data in place. Nothing
	 * happens unless beauty is on or effectIsEnabled would return true.
	 */
	public int Process(byte[] data) {		
		if (mBeautyFace == null) {
			return 0;
		}

		if (mEnableBeauty || (mEnableEffect && (!isUseTexIdInput || resPath != null || isEyeEffectEnable || isFaceEffectEnable))) {
			ArrayList<FaceDetectResult> mResults = mBeautyFace
					.beautyFaceDetectProcess(data);

			// Faces are passed on only while effects are enabled; with beauty alone, control falls
			// to one of the two later branches.
			if (mResults != null && mResults.size() != 0
					&& mEnableEffect) {
				// State changes only on a transition, so message 10 is sent once per appearance
				// rather than once per frame; message 11 below works the same way.
				if(isFaceDetectedState == 0 || isFaceDetectedState == 2){
					isFaceDetectedState = 1;
					if (mEventHandler != null) {
						// face detected
						mEventHandler.sendEmptyMessage(10);
					}
				}

				// Each detection becomes one landmark entry carrying its outline points, pitch,
				// roll, yaw and bounding rectangle.
				ArrayList<LanmarkList> landmarkList = new ArrayList<LanmarkList>();
				for (int i = 0; i < mResults.size(); i++) {
					int faceInfo[] = mResults.get(i).faceOutlinePoints;
					Rect mRect = new Rect();
					mRect.left = mResults.get(i).left;
					mRect.top = mResults.get(i).top;
					mRect.right = mResults.get(i).right;
					mRect.bottom = mResults.get(i).bottom;
					LanmarkList mLandmark = new LanmarkList(faceInfo, mResults
							.get(i).pitch, mResults.get(i).roll,
							mResults.get(i).yaw);
					mLandmark.faceRect = mRect;
					landmarkList.add(mLandmark);
				}

				if (mAppManager != null) {
					if (isUseTexIdInput) {
						mAppManager.pushCameraDataYK(SCENES_EFFECT, null,
								landmarkList);
						if (initDropCount > DROP_FRAME_NUM) {
							return mAppManager.getTextureId(SCENES_EFFECT);
						} else {
							// The texture is still fetched during the skip so the engine keeps
							// rendering; only the returned id is withheld.
							mAppManager.getTextureId(SCENES_EFFECT);
							initDropCount++;
							return 0;
						}
					} else {
						if (cutOffset > 0) {
							// Only the middle rows go to the engine, and the result is copied back
							// to the same offsets, so the cropped top and bottom rows of data keep
							// their original pixels.
							camDataBuffer.rewind();
							camDataBuffer.put(data, srcImageCutYOffset, dstImageCutYSize);
							camDataBuffer.put(data, srcImageCutUVOffset, dstImageCutUVSize);
							mAppManager.pushCameraDataYK(SCENES_EFFECT, camDataBuffer,
									landmarkList);
							mAppManager.fetchSceneData(SCENES_EFFECT, camDataBuffer);
							// rewind before put and position(0) before get are what let this one
							// buffer be used for both sending and reading back on every frame.
							camDataBuffer.order(ByteOrder.nativeOrder());
							camDataBuffer.position(0);
							if (initDropCount > DROP_FRAME_NUM) {
								camDataBuffer.get(data, srcImageCutYOffset, dstImageCutYSize);
								camDataBuffer.get(data, srcImageCutUVOffset, dstImageCutUVSize);
							} else {
								initDropCount++;
							}
						} else {
							camDataBuffer.rewind();
							camDataBuffer.put(data);
							mAppManager.pushCameraDataYK(SCENES_EFFECT, camDataBuffer,
									landmarkList);
							mAppManager.fetchSceneData(SCENES_EFFECT, camDataBuffer);
							camDataBuffer.order(ByteOrder.nativeOrder());
							camDataBuffer.position(0);
							if (initDropCount > DROP_FRAME_NUM) {
								camDataBuffer.get(data);
							} else {
								initDropCount++;
							}
						}
					}
				}
			} else if (resPath == null &&!isEyeEffectEnable && !isFaceEffectEnable) {
				if (isUseTexIdInput) {
					mAppManager.pushCameraDataYK(SCENES_EFFECT, null,
							(ArrayList<LanmarkList>) null);
					if (initDropCount > DROP_FRAME_NUM) {
						return mAppManager.getTextureId(SCENES_EFFECT);
					} else {
						mAppManager.getTextureId(SCENES_EFFECT);
						initDropCount++;
						return 0;
					}
				}
			} else {
				if(isFaceDetectedState == 0 || isFaceDetectedState == 1){
					isFaceDetectedState = 2;
					if (mEventHandler != null) {
						// no face detected
						mEventHandler.sendEmptyMessage(11);
					}
				}
				
				if (mAppManager != null) {
					if (isUseTexIdInput) {
						mAppManager.pushCameraDataYK(SCENES_EFFECT, null,
								(ArrayList<LanmarkList>) null);
						if (initDropCount > DROP_FRAME_NUM) {
							return mAppManager.getTextureId(SCENES_EFFECT);
						} else {
							mAppManager.getTextureId(SCENES_EFFECT);
							initDropCount++;
							return 0;
						}
					} else {
						if (cutOffset > 0) {
							camDataBuffer.rewind();
							camDataBuffer.put(data, srcImageCutYOffset, dstImageCutYSize);
							camDataBuffer.put(data, srcImageCutUVOffset, dstImageCutUVSize);
							mAppManager.pushCameraDataYK(SCENES_EFFECT, camDataBuffer,
									(ArrayList<LanmarkList>) null);
							mAppManager.fetchSceneData(SCENES_EFFECT, camDataBuffer);
							camDataBuffer.order(ByteOrder.nativeOrder());
							camDataBuffer.position(0);
							if (initDropCount > DROP_FRAME_NUM) {
								camDataBuffer.get(data, srcImageCutYOffset, dstImageCutYSize);
								camDataBuffer.get(data, srcImageCutUVOffset, dstImageCutUVSize);
							} else {
								initDropCount++;
							}
						} else {
							camDataBuffer.rewind();
							camDataBuffer.put(data);
							mAppManager.pushCameraDataYK(SCENES_EFFECT, camDataBuffer,
									(ArrayList<LanmarkList>) null);
							mAppManager.fetchSceneData(SCENES_EFFECT, camDataBuffer);
							camDataBuffer.order(ByteOrder.nativeOrder());
							camDataBuffer.position(0);
							if (initDropCount > DROP_FRAME_NUM) {
								camDataBuffer.get(data);
							} else {
								initDropCount++;
							}
						}
					}
				}
			}

			// Runs after every path in this block, including the texture paths that did not return
			// early.
			if (imageFormat == ImageFormat.YV12) {
				mBeautyFace.yuvRevertProcess(data);
			}
		}
		return 0;
	}
	

	/**
	 * Only the gift scene is suspended; the handler is dropped, so no listener receives any more
	 * messages until setEffectEventListener is called again.
	 */
	public void unInitGift() {
		Log.e("fmdbg"," ElreRixEffect unInitGift test 222");
		isGiftEffect = false;
		if (mAppManager != null) {
			Log.e("fmdbg","unInitGift.mAppManager " + mAppManager);
			mAppManager.suspend(SCENES_GIFT);
		}
		mEffectEventListener = null;
		if (mEventHandler != null) {
			mEventHandler.removeCallbacksAndMessages(null);
		}
		mEventHandler = null;
		isGiftThreadRuning = false;
		isGiftEffectDelayFlag = false;
	}

	/**
	 * The engine is suspended, not destroyed, so the next init reuses it through its
	 * already-created branch. resPath is not cleared here.
	 */
	public void unInit() {
		Log.e("fmdbg"," ElreRixEffect unInit");
		if (mAppManager != null) {
			Log.e("fmdbg","this.mAppManager.release():" + mAppManager);
			mAppManager.suspend(SCENES_EFFECT);
		}
		mEyeIsBlink = false;
		mMouthIsOpen = false;
		mEffectEventListener = null;
		isGiftPlaying = false;
		mEnableEffect = false;
		mEnableBeauty = false;
		isEyeEffectEnable = false;
		isFaceEffectEnable = false;
		if (mBeautyFace != null) {
			mBeautyFace.enableDetectFace(false, false);
		}
		if (mEventHandler != null) {
			mEventHandler.removeCallbacksAndMessages(null);
		}
		mEventHandler = null;
		cutOffset = 0;
		isEffectInited = false;
		if (curMusicPath != null) {
			FMAudioPlayer.getInstance().release(curMusicPath);
			curMusicPath = null;
		}
	}
	
	@Override
	public void onEffectLoadComplete(String scene) {
		Log.e("fmdbg","onEffectLoadComplete scense:" + scene);
		if (isFaceEffectEnable) {
			mAppManager.adjustFaceEffectVal(SCENES_EFFECT, 202, curFaceValue);  
		}
		if (isEyeEffectEnable) {
			mAppManager.adjustFaceEffectVal(SCENES_EFFECT, 201, curEyeValue);  
		}
		if (mEventHandler != null) {
			mEventHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onEffectLoadError(String scene) {
		Log.e("fmdbg","onEffectLoadError scense:" + scene);
		if (mEventHandler != null) {
			mEventHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onFaceDetectSize(String scene, int s1) {
	}

	@Override
	public void onMessage(String scene, String s1) {
		Log.e("fmdbg","onMessage scense:" + scene + " s1:" + s1);
		if (mEventHandler != null) {
			Message mssg = Message.obtain();
			mssg.what = 1;
			mssg.obj = s1;
			mEventHandler.sendMessage(mssg);
		}
	}

	@Override
	public void onAudio(String scene, String s1) {
		Log.e("fmdbg","onAudio data:" + s1);
		synchronized (this) {
			String audioPath;
			try {
				JSONObject mJson = new JSONObject(s1);
				audioPath = mJson.getString("audioPath");

				if (resPath != null) {
					curMusicPath = resPath + "/" + audioPath;
					isCurMusicLoop = (mJson.getInt("loop") == 1) ? true
							: false;
					if (!isCurMusicStoped) {
						FMAudioPlayer.getInstance().start(curMusicPath,
								isCurMusicLoop);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTouchTriggered(String scene, int index, String param) {
	}

	@Override
	public void onEffectBoutPlayComplete(String scene) {
		Log.e("fmdbg","effectBoutPlayComplete scense:" + scene);
		if (mEventHandler != null) {
			Message mssg = Message.obtain();
			mssg.what = 9;
			mEventHandler.sendMessage(mssg);
		}
		if (curMusicPath != null && !isCurMusicLoop) {
			FMAudioPlayer.getInstance().release(curMusicPath);
			curMusicPath = null;
		}
	}
	
	@Override
	public void onPersonActionMouthOpen(String scene, int index, boolean b) {
		if (mMouthIsOpen != b) {
			mMouthIsOpen = b;
			if (mEventHandler != null) {
				if (mMouthIsOpen) {
					mEventHandler
							.sendEmptyMessage(4);
				} else {
					mEventHandler
							.sendEmptyMessage(5);
				}
			}
		}
	}

	@Override
	public void onPersonActionEyeBlink(String scene, int index, boolean b) {
		if (mEyeIsBlink != b) {
			mEyeIsBlink = b;
			if (mEventHandler != null) {
				if (mEyeIsBlink) {
					mEventHandler
							.sendEmptyMessage(6);
				} else {
					mEventHandler
							.sendEmptyMessage(7);
				}
			}
		}
	}

	@Override
	public void onEffectPlayComplete(String scene) {
		Log.e("fmdbg","effectPlayFinish scense:" + scene);
		resPath = null;
		if (mEventHandler != null) {
			Message mssg = Message.obtain();
			mssg.what = 8;
			mEventHandler.sendMessage(mssg);
		}
		isGiftPlaying = false;
	}

	/**
	 * Sends the same message 8 as a natural end of play, but leaves resPath set.
	 */
	public void clearCurEffect() {
		isGiftPlaying = false;
		Log.e("fmdbg","Effect clearCurEffect call");
		if (mAppManager != null) {
			if (curMusicPath != null) {
				FMAudioPlayer.getInstance().release(curMusicPath);
				curMusicPath = null;
			}
			mAppManager.clearEffect(SCENES_EFFECT);
			
			if (mEventHandler != null) {
				Message mssg = Message.obtain();
				mssg.what = 8;
				mEventHandler.sendMessage(mssg);
			}
		}
	}

	public void updateTextureId(int textureId) {
		// Ignored until init has created the scene, and again after unInit.
		if (mAppManager != null && isEffectInited) {
			mAppManager.updateBackgroundTexture(SCENES_EFFECT, textureId, 0, 0);
		}
	}

	public void updateRender() {
		if (mAppManager != null && mEnableEffect && (!isUseTexIdInput || resPath != null || isEyeEffectEnable || isFaceEffectEnable)) {
			mAppManager.updateRenderThread();
		} 
	}
	
	public Object getRenderThreadLock() {
		return mAppManager != null ? mAppManager.getRenderThreadLock() : null;
	}

	/**
	 * Frees the same resources as finalRelease, but does not reset the singleton reference.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (mAppManager != null) {
			mAppManager.destroy();
			mAppManager = null;
		}
		if (mBeautyFace != null) {
			mBeautyFace.unInitBeautyFaceDetect();
			mBeautyFace.release();
			mBeautyFace = null;
		}
		Log.e("fmdbg"," ElreRixEffect finalize");
	}
	
	/**
	 * Destroys the engine and detector for good; later calls that use mBeautyFace without a null
	 * check, such as setEffectResPath, would fail until getInstance builds a new object.
	 */
	public void finalRelease() {
		if (mAppManager != null) {
			mAppManager.destroy();
			mAppManager = null;
		}
		if (mBeautyFace != null) {
			mBeautyFace.unInitBeautyFaceDetect();
			mBeautyFace.release();
			mBeautyFace = null;
		}
		instance = null;
		Log.e("fmdbg"," ElreRixEffect finalRelease");
	}
}
