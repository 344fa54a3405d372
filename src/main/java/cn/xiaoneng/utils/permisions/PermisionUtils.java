/*
 * Probes whether audio recording, the camera and storage can be used, with one static method for
 * each that returns a boolean. The audio and camera checks open the real device and read what it
 * reports. The storage check hands off to the SDK core's permission request and shows a toast when
 * that request returns 1. The only shared state is the fixed set of recording settings.
 */
package cn.xiaoneng.utils.permisions;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.xiaoneng.api.impl.XNSDKUICore;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.rom.RomUtils;

import com.xiaoneng.xnchatui.R;

import java.lang.reflect.Field;

public class PermisionUtils {
    /**
     * Fixed 44.1 kHz, stereo, 16-bit microphone settings, used only by the audio probe.
     */
    private static final int sampleRateInHz = 44100;
    private static final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int audioSource = MediaRecorder.AudioSource.MIC;

    /*
     * 检查录音权限
     * */
    public static boolean checkAudioPermission(Context context) {
        boolean granted;

        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        // A failed start is swallowed here, and the outcome is taken from the recording state
        // below instead.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The result is false only when recording is active and a 1024-byte read returns a
        // positive count, for example r = 1024. Every other state, and any read result of zero or
        // less, gives true.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING || audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                granted = true;
            } else {
                byte[] buffers = new byte[1024];
                int r = audioRecord.read(buffers, 0, buffers.length);
                if (r == AudioRecord.ERROR_INVALID_OPERATION || r <= 0) {
                    granted = true;
                } else {
                    audioRecord.stop();
                    audioRecord.release();
                    granted = false;
                }
            }
        } else {
            granted = true;
        }
        // This runs on every path, so the recorder created above is always released before
        // returning.
        audioRecord.release();
        return granted;
    }

    /*
     * 检查照相权限
     * */
    public static boolean cameraIsCanUse(Activity activity) {
        boolean isCanUse = false;
        // On ROMs matched as VIVO, the result is the camera's private mHasPermission flag, read
        // through reflection. Any exception there, such as the field being absent, yields true.
        if (RomUtils.check("VIVO")) {
            Camera camera = null;
            try {
                camera = Camera.open();
                Field field = camera.getClass().getDeclaredField("mHasPermission");
                field.setAccessible(true);
                isCanUse = (Boolean) field.get(camera);

            } catch (Exception e) {
                e.printStackTrace();
                isCanUse = true;
            } finally {
                if (camera != null) {
                    camera.release();
                }
            }
        } else {
            Camera mCamera = null;
            // On other ROMs, opening the camera and writing its parameters back must both succeed.
            // Any exception releases the camera if it was opened and returns false.
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                if (mCamera != null) {
                    mCamera.release();
                }
                return isCanUse;
            }
            // Release happens in its own try, so a failure while releasing sets the result back to
            // false.
            try {
                mCamera.release();
                isCanUse = true;
            } catch (Exception e) {
                isCanUse = false;
                e.printStackTrace();
            }

        }
        return isCanUse;
    }

    /**
     * 检查存储权限
     */
    public static boolean checkStorage(Activity mActivty) {
        boolean isHaveAuthor = false;
        String[] mStoragePermision = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Request code 200 goes to the SDK core. Only a return of 1 counts as refused and shows
        // the restore-authority toast; any other value counts as granted.
        int isHaveAuthoy = XNSDKUICore.getInstance().setPermissions(mActivty, 200, mStoragePermision);
        if (isHaveAuthoy == 1) {
            isHaveAuthor = false;
            new ToastUtils().showToast(mActivty, mActivty.getResources().getString(R.string.xn_toast_restoreauthority));
        } else {
            isHaveAuthor = true;
        }
        return isHaveAuthor;
    }
}
