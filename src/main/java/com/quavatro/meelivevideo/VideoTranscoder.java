package com.quavatro.meelivevideo;

/**
 * 视频转码引擎类
 * 
 *
 */
public class VideoTranscoder {
	private String mInputFileName = ""; //源视频文件路径
	private String mOutputPath = ""; //输出视频文件路径
	private String mOutputFileName = ""; //输出视频文件名称，可为空。
	private int mBitrate = -1; //输出视频码率
	private float mVideoQuality = -1; //视频质量（大于0，小于1）
	private boolean mEnableHardEncode = false; //是否硬编码
	private boolean mEnableHardDecode = false; //昰否硬解码
	private long mHandle = 0; //引擎句柄
	private ProgressListener mProgressListener = null; //处理进度监听器
	private Object lock = new Object(); //同步锁
	private int mFlag = 0; //标记
	private String mConfig = "";
	/**
	 * 视频转码引擎的默认构造函数
	 */
	protected VideoTranscoder() {
	}

	/**
	 * 视频转码引擎的构造函数
	 * @param inputFileName 源视频文件路径
	 * @param outputPath 输出视频文件路径
	 * @param outputFileName 输出视频文件名称，可为空，为空时，保持源视频文件名称。
	 * @param bitrate 输出视频码率
	 * @param videoQuality 视频质量（大于0，小于1）
	 * @param enableHardEncode 是否硬编码
	 * @param enableHardDecode 昰否硬解码
	 * @param flag 编码配置标志 0-mp4抽取处理 1-subg处理
	 */
	public VideoTranscoder(String inputFileName, String outputPath, String outputFileName, int bitrate, float videoQuality,
						   boolean enableHardEncode, boolean enableHardDecode, int flag) {
		mInputFileName = inputFileName;
		mOutputPath = outputPath;
		mOutputFileName = outputFileName;
		mBitrate = bitrate;
		mVideoQuality = videoQuality;
		mEnableHardEncode = enableHardEncode;
		mEnableHardDecode = enableHardDecode;
		mFlag = flag;
	}

	/**
	 * Leaves bitrate and quality at -1, hardware coding off and flag 0. A null config keeps "", so
	 * process() takes the createNativeTranscoder path.
	 */
	public VideoTranscoder(String inputFileName, String outputPath, String outputFileName, String config) {
		mInputFileName = inputFileName;
		mOutputPath = outputPath;
		mOutputFileName = outputFileName;
		if(config != null)
			this.mConfig = config;
	}

	/**
	 * 视频转码引擎的构造函数
	 * @param inputFileName 源视频文件路径
	 * @param outputPath 输出视频文件路径
	 * @param outputFileName 输出视频文件名称，可为空，为空时，保持源视频文件名称。
	 * @param bitrate 输出视频码率
	 * @param videoQuality 视频质量（大于0，小于1）
	 * @param enableHardEncode 是否硬编码
	 * @param enableHardDecode 昰否硬解码
	 */
	public VideoTranscoder(String inputFileName, String outputPath, String outputFileName, int bitrate, float videoQuality,
			boolean enableHardEncode, boolean enableHardDecode) {
		this(inputFileName, outputPath, outputFileName, bitrate, videoQuality, enableHardEncode, enableHardDecode, 0);
	}

	/**
	 * 开始处理
	 * @return 引擎处理结果，-1-启动失败
	 */
	public int process() {
		// Blocks until native transcoding ends. startNativeTranscoder runs outside the lock, so
		// stop() on another thread can take the lock and stop the running handle.
		int result = 0;
		synchronized (lock) {
			if(mHandle != 0) {
				// A handle that is still set means a run is in progress, and the call is refused
				// with -1.
				return -1;
			}
		}
		long handle;
		//创建引擎
		synchronized (lock) {
			if(mHandle != 0) {
				return -1;
			}
			// A non-empty config selects the config path, and bitrate, quality, hardware flags and
			// flag are then unused.
			if (this.mConfig.length() > 0) {
				mHandle = createNativeTranscoderWithConfig(mInputFileName, mOutputPath, mOutputFileName, mConfig);
			} else {
				mHandle = createNativeTranscoder(mInputFileName, mOutputPath, mOutputFileName, mBitrate, mVideoQuality,
						mEnableHardEncode, mEnableHardDecode, mFlag);
			}
			handle = mHandle;
		}
		if(handle != 0) {
			//启动引擎
			result = startNativeTranscoder(handle);
			//销毁引擎
			destroyNativeTranscoder(handle);
			synchronized (lock) {
				//引擎句柄设为0
				if(mHandle == handle) {
					mHandle = 0;
				}
			}
		} else {
			result = -1;
		}
		return result;
	}
	/**
	 * 结束处理
	 */
	public void stop() {
		// When nothing is running, this only resets the handle to 0.
		synchronized (lock) {
			if(mHandle != 0) {
				stopNativeTranscoder(mHandle);
			}
			mHandle = 0;
		}
	}
	/**
	 * 
	 * 设置处理进度监听器
	 * @param listener
	 */
	public void setProgressListener(ProgressListener listener) {
		this.mProgressListener = listener;
	}
	
	/**
	 * shortInfo must be a decimal integer such as "42". Anything else throws NumberFormatException
	 * on the calling thread, which is also the thread the listener runs on.
	 */
	private void processInfo(String shortInfo) {
		if(mProgressListener != null)
			mProgressListener.progress(Integer.parseInt(shortInfo));
	}
	/**
	 * 创建Native引擎
	 * @param inputFileName 源视频文件路径
	 * @param outputPath 输出视频文件路径
	 * @param outputFileName 输出视频文件名称，可为空，为空时，保持源视频文件名称。
	 * @param bitrate 输出视频码率
	 * @param videoQuality 视频质量（大于0，小于1）
	 * @param enableHardEncode 是否硬编码
	 * @param enableHardDecode 昰否硬解码
	 * @param flag 编码配置标志 0-mp4抽取处理 1-subg处理
	 * @return 引擎句柄
	 */
	private native long createNativeTranscoder(String inputFileName, String outputPath, String outputFileName, int bitrate, float videoQuality,
			boolean enableHardEncode, boolean enableHardDecode, int flag);
	private native long createNativeTranscoderWithConfig(String inputFileName, String outputPath,String outputFileName, String cacheConfig);

	/**
	 * 销毁Native引擎
	 * @param handle 引擎句柄
	 */
	private native void destroyNativeTranscoder(long handle);
	/**
	 * 启动Native引擎处理
	 * @param handle
	 * @return
	 */
	private native int startNativeTranscoder(long handle);
	/**
	 * 结束Native引擎处理
	 * @param handle
	 */
	private native int stopNativeTranscoder(long handle);

	public interface ProgressListener {
		/**
		 * progress
		 * @param rate 百分比
		 */
		void progress(int rate);
	}

}
