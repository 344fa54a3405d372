/*
 * Records microphone audio to an AMR-NB file under the global audio directory and reports how long
 * the recording lasted. The constructor fixes the output path, start checks storage and the folder
 * before startRecord configures the MediaRecorder, and stop releases it and returns the elapsed
 * seconds. After a stop or a failed start the recorder field is null, so each instance serves one
 * recording and a second start fails.
 */
package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;

/**
 * 调用 start() 开始录音
 * 调用 stop() 结束录音
 * */
public class AudioRecorder {
    /**
     * Full output path, for example audiodir + "msg1" + ".amr"; it is empty when GlobalUtil is
     * unavailable.
     */
    private String mFilePath;
    private MediaRecorder mMediaRecorder = new MediaRecorder();
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    private long mStartTime = 0;
    private boolean isReadyToRecoder = false;

    public AudioRecorder(String filePath) {
        // The ".amr" suffix is added only to a non-empty name, so an empty name yields just the
        // audio directory path.
        mFilePath = sanitizePath(filePath);
    }

    // 开始录音
    public String start() throws RecordInterceptByPermissionException {
        String state = Environment.getExternalStorageState();
        // Storage and folder problems return an empty string instead of throwing, so callers must
        // check for "" before using the path.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return "";
        }
        File directory = new File(mFilePath).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            return "";
        }

        startRecord();
        return mFilePath;
    }

    // 结束录音
    public float stop() {
        stopRecord();
        // Elapsed time uses the timestamp taken after a successful start, for example 12500 −
        // 10000 ms gives 2.5 seconds; negative results are clamped to 0.
        return Math.max((System.currentTimeMillis()-mStartTime)/1000.0f, 0);
    }

    public boolean isRecording(){
        return isReadyToRecoder;
    }


    // 获取音量
    public double getAmplitude() {
        try {
            // getMaxAmplitude reports the peak since the previous call; after release the field is
            // null and this returns 0.
            return mMediaRecorder != null ? (mMediaRecorder.getMaxAmplitude()) : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    private String sanitizePath(String path) {
        GlobalUtil mGlobalUtil = GlobalUtilFactory.getGlobalUtil();
        String filepath = "";
        if (mGlobalUtil != null) {
            if (!TextUtils.isEmpty(path)) {
                path += ".amr";
            }
            filepath = mGlobalUtil.audiodir + path;
        }
        return filepath;
    }

    /**
     * Synchronized with stopRecord, so a start and a stop on the same instance cannot interleave.
     */
    private synchronized void startRecord() throws RecordInterceptByPermissionException {
        try {
            /* 设置音频输入源 */
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            /* 设置输出文件的格式：AMR_NB */
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            /* 设置音频编码：AMR_NB */
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 8000 Hz is the sampling rate AMR-NB works at.
            mMediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
            mMediaRecorder.setOutputFile(mFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            //开始计时
            mStartTime = System.currentTimeMillis();
            // Timing starts only after start succeeds, so the prepare delay is not counted in the
            // duration.
            isReadyToRecoder = true;
        } catch (Exception e) {
            // 录音失败，可引导用户设置开启权限
            e.printStackTrace();
            // Releasing and nulling the recorder makes later stop and getAmplitude calls no-ops.
            // Every failure, such as a denied microphone, surfaces to the caller as one permission
            // exception.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            throw new RecordInterceptByPermissionException();
        }
    }

    private synchronized void stopRecord() {
        try {
            // 结束录音
            if (mMediaRecorder != null) {
                // Cleared before stopping, so isRecording reports false even if stop throws.
                isReadyToRecoder = false;
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example on an immediate release. The finally block still
                    // resets and releases the recorder, and the outer catch swallows the error.
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class RecordInterceptByPermissionException extends Exception {
    }
}
