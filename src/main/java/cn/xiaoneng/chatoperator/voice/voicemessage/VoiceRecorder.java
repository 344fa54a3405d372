/*
 * Records one press-to-talk clip at a time through an AudioRecorder and reports start, stop, error
 * and volume to a RecordListener. startRecord creates a recorder with a timestamped name and, on
 * success, launches a thread that polls amplitude every 50 ms and stops with sending once 60 s
 * pass. stopRecord is shared by user release, timeouts, incoming calls and destory. It stops the
 * recorder, notifies the listener, optionally validates and sends the file, and clears
 * mRecordStatus, which ends the monitor loop. The object itself is the call-state listener
 * registered in the constructor, so a ringing or off-hook call cancels the recording.
 */
package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.NtLog;

import java.io.File;

/**
 * 录音机
 */
public class VoiceRecorder extends PhoneStateListener {
    /**
     * 最大录制时间 60s
     */
    private static final int MAX_TIME = 60;
    /**
     * 最小录制时间 1s
     */
    private static final int MIN_TIME = 1;
    /**
     * 返回录音音量间隔
     */
    private static final int VOLUME_CHANGE_INTERVAL = 50;
    /**
     * 最小文件大小
     */
    private static final int MIN_FILE_LENGTH = 500;

    /**
     * Volatile because the monitor thread polls it while startRecord and stopRecord change it
     * under the object lock.
     */
    private volatile boolean mRecordStatus;
    private boolean mIsCallComing;
    private float mVoiceLength;
    private String mVoiceFilePath;
    private File mVoiceFile;

    private Context mContext;
    private RecordListener mRecordListener;
    private TelephonyManager mTelephonyManager;
    private AudioRecorder mRecorder;
    /**
     * Holds the path of the last clip sent, so a second stopRecord(false) for the same file does
     * not send it twice.
     */
    private String lastVoiceFilePath = "";
    /**
     * Set when the monitor thread starts, so the 60 s limit is measured from there rather than
     * from the startRecord call.
     */
    private long mStartRecodeTime = 0;

    private Runnable mRecordMonitor = new Runnable() {
        @Override
        public void run() {
            try {
                mStartRecodeTime = System.currentTimeMillis();
                while (mRecordStatus) {
                    if (mRecordListener != null) {
                        // 振幅取对数后求立方, 再右移3位
                        mRecordListener.onVolumeChange((int) Math.pow(Math.log(mRecorder.getAmplitude()), 3) >> 3);
                    }

                    // 超出最大录音时间 自动发送
                    if (recordTimeOutOfLimit()) {
                        NtLog.i_logic("Record out of time limit, send voice msg automaticly");
                        // Called from the monitor thread. Clearing mRecordStatus inside stopRecord
                        // ends the loop after the current sleep.
                        stopRecord(false);
                    }

                    Thread.sleep(VOLUME_CHANGE_INTERVAL);
                }

                NtLog.i_logic("Record stopped");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordError();

        void onVolumeChange(int volumeLevel);
    }

    public VoiceRecorder(Context context, RecordListener recordListener) {
        mContext = context;
        mRecordListener = recordListener;
        // Registration needs a non-null context at construction time.
        startlistenPhoneStatus();
    }

    public void destory() {
        stopListenPhoneStatus();
        mRecordListener = null;
        // The listener is nulled first, so this final stop fires no onRecordStop callback.
        stopRecord(true);
        mRecorder = null;
        mContext = null;
    }

    /**
     * 电话状态改变时的回调方法
     */
    @Override
    public void onCallStateChanged(int state, String nbr) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                mIsCallComing = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mIsCallComing = true;
                break;
        }
        // Any non-idle call state cancels. This runs even when nothing is recording, in which case
        // stopRecord still reports onRecordStop.
        if (mIsCallComing) { //有电话来的时候 录音要中止
            stopRecord(true);
        }
    }

    public boolean isRecording() {
        return mRecorder != null && mRecorder.isRecording();
    }

    /**
     * 开始录音
     */
    public synchronized void startRecord() {
        // mRecordStatus blocks a second start until stopRecord resets it.
        if (!mRecordStatus) {
            String fileName = System.currentTimeMillis() + "as";
            mRecorder = new AudioRecorder(fileName);
            mRecordStatus = true;
            mVoiceLength = 0;

            try {
                mVoiceFilePath = mRecorder.start();
            } catch (AudioRecorder.RecordInterceptByPermissionException e) {
                NtLog.e_logic("Record is intercept by permission denied, record has to stop");
                stopRecord(true);
                if (mRecordListener != null) {
                    mRecordListener.onRecordError();
                }
                return;
            }

            if (isFilePathValid()) {
                NtLog.i_logic("Record file path is valid");

                mVoiceFile = new File(mVoiceFilePath);
                boolean mCanWrite = mVoiceFile.setWritable(true);

                NtLog.i_logic("File exsit : " + mVoiceFile.exists(), ", file writable : " + mCanWrite);

                if (mRecordListener != null) {
                    // Android6.0以下无法通过运行时权限判断, 需根据录音状态和文件检查录音是否被拦截
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isRecordNotIntercept()) {
                        NtLog.e_logic("Record is intercept by permission denied, record has to stop");
                        stopRecord(true);
                        mRecordListener.onRecordError();
                    } else {
                        NtLog.i_logic("Record file is ready, permission is granted, record start");
                        mRecordListener.onRecordStart();
                        // Without a listener, neither the start callback nor the monitor thread
                        // runs, so the automatic 60 s stop does not happen.
                        startRecordingMonitorThread();
                    }
                }
            } else {
                NtLog.e_logic("Record file path is invalid, cannot start record");
                stopRecord(true);
            }
        }
    }

    /**
     * 停止录音
     *
     * @param cancel 是否取消发送
     */
    public synchronized void stopRecord(boolean cancel) {
        NtLog.i_logic("Stop record, cancel : " + cancel);
        if (mRecorder != null) {
            // The length returned here is what checkVoiceLength compares, in seconds, against
            // MIN_TIME and MAX_TIME.
            mVoiceLength = mRecorder.stop();
        }
        if (mRecordListener != null) {
            mRecordListener.onRecordStop();
        }
        if (!cancel){
            // 发送聊天消息
            checkAndSendVoice();
        }
        // Clears the status flag so the monitor loop exits and the next startRecord is allowed.
        // mRecorder is kept, and isRecording asks it for its state.
        resetRecorder();
    }

    private void startlistenPhoneStatus() {
        mTelephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopListenPhoneStatus() {
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        } else if (mContext != null) {
            // Fallback used when registration never set mTelephonyManager.
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }
        mTelephonyManager = null;
    }

    private boolean isFilePathValid() {
        return !TextUtils.isEmpty(mVoiceFilePath);
    }

    private boolean isRecordNotIntercept() {
        return mRecorder.isRecording() && mVoiceFile.exists() && mVoiceFile.length() > 0;
    }

    private void resetRecorder() {
        mRecordStatus = false;
        mVoiceLength = 0;
    }

    /**
     * 验证发送语音消息的有效性
     */
    private void checkAndSendVoice() {
        // Length, size and the not-yet-sent path must all pass. The length is rounded half-up and
        // capped: 12.4 s sends 12, 12.5 s sends 13, and 61.0 s passes the check but is sent as 60.
        if (checkVoiceLength() && checkFileValid() && !lastVoiceFilePath.equals(mVoiceFilePath)) {
            NtLog.i_logic("Check voice msg is valid, send this voice msg");
            lastVoiceFilePath = mVoiceFilePath;
            NSDKMsgUtils.getInstance().sendVoiceMsg(mVoiceFilePath, Math.min((int) (mVoiceLength + 0.5f), MAX_TIME));
        } else {
            NtLog.i_logic("Check voice msg is invalid, drop this voice msg");
        }
    }

    /**
     * 验证录音时长 须大于1s且不超过61s
     */
    private boolean checkVoiceLength() {
        // Strictly more than 1 s and at most 61 s, so 1.0 is rejected and 1.2 accepted.
        return mVoiceLength > MIN_TIME && mVoiceLength <= MAX_TIME + 1;
    }

    /**
     * 检查文件大小
     */
    private boolean checkFileValid() {
        // The file must be more than 500 bytes.
        return mVoiceFile.exists() && mVoiceFile.length() > MIN_FILE_LENGTH;
    }

    private void startRecordingMonitorThread() {
        // A new thread is started for each recording, and it lives until mRecordStatus is cleared.
        new Thread(mRecordMonitor).start();
    }

    /**
     * 返回录音时长
     *
     * @return 录音时长（秒）
     */
    private float getRecordingTimeLength() {
        // Math.abs keeps the elapsed time non-negative if the wall clock moves backwards.
        return Math.abs(System.currentTimeMillis() - mStartRecodeTime) / (float) 1000;
    }

    /**
     * 录音超出最大时间
     *
     * @return true 超出 false 没超出
     */
    private boolean recordTimeOutOfLimit() {
        return getRecordingTimeLength() > MAX_TIME;
    }
}
