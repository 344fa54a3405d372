/*
 * Static JNI entry points into native media processing, with no Java-side state. Most methods take
 * input and output file paths plus options and return the native result code, which is not
 * interpreted here. They cover speed and reverse effects, track extraction, audio mixing,
 * concatenation, trimming, frame, thumbnail and GIF export, and metadata queries. A second group
 * works on live frames: a filter, an NV21 converter and GLES pixel-buffer helpers. This class has
 * no static loader, so the native libraries must already be loaded, for example by
 * VideoEngine.loadLibraries, before any call here, or the JVM throws UnsatisfiedLinkError.
 */
package com.quavatro.meelivevideo;

public class VideoEffect {
	// 0 :正常参数； 1：慢速； 2：超慢速； 3：快速； 4：超快速；
	public native static int videoFilterProcess(String inputVideoPath, String outputVideoPath, String musicPath, String srcAudioPath, int mode);
	
	/**
	 * Takes no mode, play speed or encoder flag; videoInverteProcessExt exposes those.
	 */
	public native static int videoInverteProcess(String inputVideoPath, String outputVideoPath, String musicPath);
	// mode : 0 正向  1 : 反向
	public native static int videoInverteProcessExt(String inputVideoPath, String outputVideoPath, String musicPath, int mode, float playSpeed, boolean ffmpeg264);

	
	/**
	 * 调用FFMpeg库实现压缩编码mp4文件
	 * 
	 * @param inputVideoPath
	 * @param outputVideoPath
	 * @return
	 */
	public native static int optimizeMP4File(String inputVideoPath, String outputVideoPath);

	/**
	 * 提取视频
	 * 
	 * @param inputVideoPath
	 * @param outputVideoPath
	 * @return
	 */
	public native static int extractVideoTrack(String inputVideoPath, String outputVideoPath);

	/**
	 * 提取音频
	 * 
	 * @param inputVideoPath
	 * @param outputVideoPath
	 * @return
	 */
	public native static int extractAudioTrack(String inputVideoPath, String outputVideoPath);

	public native static int transM4a(String inputAudioPath, String outputAudioPath);

	public native static int composeM4a(String inputVideoPath, String outputVideoPath);

	public native static int transAudio(String inputAudioPath, String outputAudioPath);

	public native static int mergeVideoAdjustBitrate(String[] inputVideoPaths, int faceUserCount, String outputVideoPath);

	public native static int concatVideoFiles(String[] inputVodChunkPaths, int startGapedVideoChunkFileIndex, String outputVideoPath);

	public native static int mixAudio(String videoPath, String audioPath, String outputVideoPath);

	public native static int synthetizeAudioVideoFile(String recordNumLocalVideoPath, String accompanyPlayerFilePath, String outputVideoPath);

	public native static int mixBackgroundMusic(String localVideoPath, String accompanyPlayerFilePath, String outputVideoPath);

	/**
	 * Volumes and isToEnd are plain ints passed unchanged to native code; no range is checked on
	 * the Java side.
	 */
	public native static int mixBackgroundMusicWithVolume(String localVideoPath, int srcAudioVolume, String accompanyPlayerFilePath, int musicVolume, int isToEnd, String outputVideoPath);

	public native static int mixBackgroundMusicWithVolume3(String localVideoPath, int srcAudioVolume, String accompanyPlayerFilePath, int musicVolume, int isToEnd, String outputVideoPath);

    public native static int rapProcess(String localVideoPath, String accompanyPlayerFilePath, String magicImagePath,
                                                     String filterImagePath, String resPath,String outputVideoPath, String inputImagePaths, String mSaveVideoCacheFilePath, String filePath);

	public native static int obtainVideoFirstFrame(String localVideoFilePath, String imagePath);

	public native static int createGifWithVideoFile(String localVideoFilePath, String imagePath);

	public native static int interceptVod(String localVideoFilePath, long startTime, long endTime, String outputVideoPath);

	/**
	 * Each of these four getters asks native code about the file at the given path every time;
	 * nothing is cached on the Java side.
	 */
	public native static long getVideoDuration(String localVideoFilePath);

	public native static long getVideoWidth(String localVideoFilePath);

	public native static long getVideoHeight(String localVideoFilePath);

	public native static long getVideoBitrate(String localVideoFilePath);

	/**
	 * minRate is passed through as a double. Its meaning and unit are defined only on the native
	 * side.
	 */
	public native static int createVideoThumbs(String localVideoFilePath, String thumbsFolderPath, long timeInterval, long startTime, double minRate);

	public native static int fastRecodingMediaFile(String videoFilePath, long fromS, long toS, String from1);

	public native static int obtainVideoAnyFrame(String inVidelPath, long seekTime, String outImagePath);

	public native static int recodingMediaFile(String inVidelPath, String outVidelPath, String filterDesc);

	public native static int samplingBy8K(String inAudioPath, String outAudioPath);

	public native static boolean IsRotationFlip(String videoPath);

	public native static int dropMP4FileAudioTrack(String inVidelPath, String outVidelPath);

	public native static int cropVideoTopAndBottom(String videoFilePath, String imageFilePath, String laserFilePath, int vpx, int vpy, int width, int height, int imageWidth, int imageHeight, int check);

	public native static int createVideoWithMaskImage(String videoPath, String imagePath, String outputVideoPath);

	public native static int isSupportMuiscFile(String filePath);

	public native static int InitVfilter(int width, int height);

	public native static int DestoryVfilter();

	public native static int SetVfilterType(int eType);

	/**
	 * Both arrays are allocated by the caller. For a 640x480 frame, NV21 input takes 640*480*3/2 =
	 * 460800 bytes, and four bytes per pixel output takes 640*480*4 = 1228800 bytes.
	 */
	public native static void NV21_ARGB(byte[] pDataInput, byte[] pRgbaOutput, int nW, int nH);
	
	/**
	 * Takes an OES texture name, so it has to run on a thread whose current GL context can see
	 * that texture.
	 */
	public native static int ProcessVfilter(int nTextureOES);
	
	public native static int glLoadGlesV3();
	public native static void glBufferDataPBO(int target, int size, int offset, int usage, int fbo);
	/**
	 * With a pixel pack buffer bound, glReadPixels treats its last argument as a byte offset into
	 * that buffer, which is why an int offset is passed instead of a client array.
	 */
	public native static void glReadPixelsPBO(int x,int y,int width,int height,int format,int type,int offset,int pboid);
	public native static int filterProcessInterrupt();

}
