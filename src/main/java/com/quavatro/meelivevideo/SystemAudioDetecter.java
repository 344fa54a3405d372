/*
 * Watches the device's mixed audio output through a Visualizer on session 0 and switches an
 * AudioSender's capture level between reduceLevel and 0, depending on whether other audio is
 * playing. Callers get the shared instance from getInstance, set the sender, then call
 * createVisualizer and startVisualizer. stopVisualizer releases the Visualizer and drops the
 * sender. Each waveform callback updates two run counters and a state flag, so a level is sent
 * once per lasting change rather than on every capture.
 */
package com.quavatro.meelivevideo;

import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.util.Log;

import java.nio.ByteBuffer;

public class SystemAudioDetecter {
    private Visualizer audioOutput = null;
    private static SystemAudioDetecter instance = null;
    private AudioSender audioSender;
    private ByteBuffer mByteBuffer;
    AudioTrack visualizedTrack = null;

    /**
     * Counts consecutive captures whose first byte is not -128. Any capture that starts with -128
     * resets it to 0.
     */
    private int hasAudioOutputCount = 0;
    private int noAudioOutputCount = 0;
    /**
     * Holds 0 before any change, 1 after the sender was given reduceLevel, and 2 after it was
     * given 0. The callback compares against it so setCaptureAudioLevel is not called again for
     * the same state.
     */
    private int capLevelChangeState = 0;
    /**
     * Level sent after sustained output. setReduceLevel keeps it within 0 to 10, and the default
     * is 4.
     */
    private int reduceLevel = 4;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SystemAudioDetecter getInstance() {
        if (instance == null) {
            Log.e("dbg", "new SystemAudioDetecter");
            instance = new SystemAudioDetecter();
        }
        return instance;
    }

    public void setAudioSender(AudioSender audioSender) {
        this.audioSender = audioSender;
    }

    public static native void initNative();

    public static native void releaseNative();

    public static native int getPCMPower(byte[] data, int length);


    /**
     * Values outside 0 to 10 are ignored and the old level stays. A new level only reaches the
     * sender on the next switch into state 1; if the state is already 1, nothing is re-sent.
     */
    public void setReduceLevel(int level) {
        if (level >= 0 && level <= 10) {
            reduceLevel = level;
        }
    }

    /**
     * Does nothing when a Visualizer already exists. The listener captures waveform only, not FFT,
     * at the maximum rate. Nothing is delivered until startVisualizer enables it.
     */
    public void createVisualizer() {
        if (audioOutput == null) {
            audioOutput = new Visualizer(0);
            audioOutput.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer,
                                                  byte[] bytes, int samplingRate) {
                    //  每次测量的开始都有一个-128的电平
                    if (bytes[0] != -128) {
                        // Example: on the tenth non-silent capture in a row, the sender gets
                        // reduceLevel once; the eleventh and later captures skip the call because
                        // the state is already 1. If no sender is set, the state stays unchanged,
                        // so the call is made on the first capture after one is set.
                        noAudioOutputCount = 0;
                        ++hasAudioOutputCount;
                        if (hasAudioOutputCount >= 10 && audioSender != null && capLevelChangeState != 1) {
                            capLevelChangeState = 1;
                            audioSender.setCaptureAudioLevel(reduceLevel);
                        }
                    } else {
                        ++noAudioOutputCount;
                        hasAudioOutputCount = 0;
                        // Mirrors the branch above. Ten silent captures in a row set the level to
                        // 0 once.
                        if (noAudioOutputCount >= 10 && audioSender != null && capLevelChangeState != 2) {
                            capLevelChangeState = 2;
                            audioSender.setCaptureAudioLevel(0);
                        }
                    }
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer,
                                             byte[] arg1, int arg2) {
                }
            }, Visualizer.getMaxCaptureRate(), true, false);
            Log.e("dbg", "createVisualizer over");
        }

    }

    public void startVisualizer() {
        if (audioOutput != null)
            audioOutput.setEnabled(true);
    }

    /**
     * Also clears audioSender, so setAudioSender must be called again before the next session can
     * change levels. The counters and capLevelChangeState are kept, so a new session that starts
     * in the same condition as the last one sends no level change.
     */
    public void stopVisualizer() {
        if (audioOutput != null) {
            audioOutput.setEnabled(false);
            audioOutput.release();
            audioOutput = null;
            audioSender = null;
            Log.e("dbg", "stopVisualizer");
        }


    }

    @Override
    protected void finalize() throws Throwable {
        Log.e("dbg", "SystemAudioDetecter finalize ");
        if (audioOutput != null) {
            audioOutput.setEnabled(false);
            audioOutput.release();
            audioOutput = null;
            audioSender = null;
        }
    }
}
