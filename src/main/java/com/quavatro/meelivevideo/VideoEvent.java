/*
 * Defines the integer event codes and the listener interfaces used by the native-backed
 * components, plus two Handlers that deliver events on the main thread. EventHandler passes
 * msg.what straight to EventListener.onVideoEvent. EffectEventHandler maps what values 1 to 11 to
 * separate EffectEventListener callbacks, taking payloads from msg.obj. VideoSender posts empty
 * messages whose what is one of the constants here.
 */
package com.quavatro.meelivevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;

public class VideoEvent {

	public static final int NETWORK_PREPARING = 1;
	public static final int NETWORK_PREPARED = 2;
	public static final int NETWORK_ERROR = 3;
	public static final int STREAM_PAUSED = 4;
	public static final int STREAM_BUFFERING = 5;
	public static final int STREAM_CONTINUE = 6;
	public static final int STREAM_ENDED = 9;
	public static final int MUSIC_PLAY_COMPLETE = 10;
	public static final int MUSIC_PLAY_START = 11;

	public static final int COULD_PUSH_TO_HOT = 12;
	public static final int COULD_NOT_PUSH_TO_HOT = 13;
	public static final int CAMERA_CAN_NOT_OPEN = 14;

	public static final int CACHE_PLAY_PRO = 15;
	public static final int PLAYER_LOOP_REPEATE = 16;
	public static final int SEEK_FINISH = 17;
	public static final int PLAY_FINISH = 18;
	public static final int STREAM_COMPLETE = 19;

	public static final int LOW_BANDWIDTH = 101;
	public static final int NETWORK_UNREACH = 100;
	public static final int BAD_BANDWIDTH = 102;
	public static final int NETWORK_CHECK_POINT = 103;
	public static final int RESET_SENDER = 104;
	public static final int INC_BITRATE = 105;
	public static final int DEC_BITRATE = 106;
	public static final int BITERATE_FLOOR_LEVEL = 107;
	public static final int SWITCH_UP_STREAM_URL = 108;
	public static final int STREAM_NO_DATA = 110;
	public static final int AUDIO_CAP_NEED_AUTH = 125;
	public static final int MP4_RECORD_START = 126;
	public static final int MATCH_AUDIO_TS_OK = 123;
	public static final int MATCH_AUDIO_TS_FAIL = 124;

	public static final int RECONNECT_VIDEO = 121;
	public static final int RECONNECT_ALL =122;
	public static final int RTMP_STREAM_KEEP_ALIVE = 0x1000;

	public static final int NETWORK_LONG_TIME_DISABLE = 200; //长时间没有网络
	public static final int STOP_PUBLISH_BACKGROUND_TIMEOUT = 210;
	public static final int STOP_PUBLISH_UPLOAD_TIMEOUT = 220;

	public static final int PLAYER_CUR_BITRATE_UPDATE 	= 501; // 已经切换成功 当前的码率
	public static final int PLYAER_SWITCH_URL_EVENT 	= 502;

	public static final int MP_STOPED 					= 601;
	public static final int VIDEO_FIRST_RENDERING		= 602;
	public static final int PLAY_PREPARED 				= 603;


	/**
	 * Bound to the main looper, so onVideoEvent runs on the UI thread whichever thread sent the
	 * message.
	 */
	static class EventHandler extends Handler {
		private EventListener mEventListener;

		/**
		 * Returns null when no main looper exists, so callers must null-check the result;
		 * VideoSender checks before every send.
		 */
		public static EventHandler getEventHandler(EventListener l) {
			Looper looper;
			if ((looper = Looper.getMainLooper()) != null)
				return new EventHandler(looper, l);

			return null;
		}

		protected EventHandler(Looper looper, EventListener l) {
			super(looper);
			this.mEventListener = l;
		}

		@Override
		public void handleMessage(Message msg) {

			// With no listener, the event is silently dropped.
			if (mEventListener != null) {
				mEventListener.onVideoEvent(msg.what);
			}
		}
	}

	public interface VideoPlayerSeiInfoEventListener {
		public void onSeiInfo(int type,int uid,ByteBuffer buffer);
	}

	public interface VideoRotationChangedEventListener {
		public void OnVideoRotationChangedDegree(int nDegree);
	}

	public interface CacheDownloadProEventListener {
		public void onCacheVideoDownloadEvent(int cur_count, int total_count, String url);
	}

	public interface CacheDownloadErrorCodeEventListener {
		public void onCacheVideoDownloadErrorCodeEvent(int err_code, int nextIndex, String url);
	}

	public interface EventListener {
		public void onVideoEvent(int eventType);
	}

	public interface EffectEventListener {
		public void onVideoEffectEvent(String eventType);

		public void onVideoEffectEventFinish();

		public void onVideoEffectEventError();

		public void onMouthIsOpen(boolean bOpen);

		public void onEyeIsBlink(boolean bBlink);

		public void onAnimationEffectComplete(Object data);

		public void onAnimationEffectBoutComplete(Object data);

        //人脸检测
		public void onFaceDetect();

		//没有人脸检测到
		public void onNoFaceDetect();
	}

	/**
	 * Its what values are local to this handler and do not match the constants above. For example,
	 * 9 is STREAM_ENDED there but onAnimationEffectBoutComplete here.
	 */
	static class EffectEventHandler extends Handler {
		private EffectEventListener mEventListener;

		public static EffectEventHandler getEventHandler(EffectEventListener l) {
			Looper looper;
			if ((looper = Looper.getMainLooper()) != null)
				return new EffectEventHandler(looper, l);

			return null;
		}

		protected EffectEventHandler(Looper looper, EffectEventListener l) {
			super(looper);
			this.mEventListener = l;
		}

		@Override
		public void handleMessage(Message msg) {
			// Logs every message at error level, including the listener's toString.
			Log.e("dbg","mEventListener:" + mEventListener + " msg.what:" + msg.what);

			if (mEventListener != null) {
				switch (msg.what) {
				case 1: {
					// msg.obj must be a String (or null), otherwise the cast throws
					// ClassCastException on the main thread.
					String szEffect = (String) msg.obj;
					mEventListener.onVideoEffectEvent(szEffect);
				}
					break;

				case 2: {
					mEventListener.onVideoEffectEventFinish();
				}
					break;
				case 3: {
					mEventListener.onVideoEffectEventError();
				}
					break;
				case 4: {
					mEventListener.onMouthIsOpen(true);
				}
					break;
				case 5: {
					mEventListener.onMouthIsOpen(false);
				}
					break;
				case 6: {
					mEventListener.onEyeIsBlink(true);
				}
					break;
				case 7: {
					mEventListener.onEyeIsBlink(false);
				}
					break;
				case 8: {
					// msg.obj is passed on uncast for this case and case 9, so it may be any
					// object or null.
					mEventListener.onAnimationEffectComplete(msg.obj);
				}
					break;
				case 9: {
					mEventListener.onAnimationEffectBoutComplete(msg.obj);
				}
					break;
				case 10: {
					mEventListener.onFaceDetect();
				}
					break;
				case 11: {
					mEventListener.onNoFaceDetect();
				}
					break;
				// Unknown codes are ignored.
				default:
					break;
				}
			}
		}
	}

}
