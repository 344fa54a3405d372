/*
 * Wraps a native audio effect. process, SetAudioEffectVolume and setAudioEffectConfigParams each
 * pass their argument straight to a private native method. sampleFmtToBytes is a pure Java helper
 * that maps the sample format codes below to a size in bytes per sample.
 */
package com.quavatro.meelivevideo.zego;

import java.nio.ByteBuffer;

public class AudioEffect {
    public static final String TAG = "AudioEffect";
    public static final int SAMPLE_FMT_U8 = 0; ///< unsigned 8 bits
    public static final int SAMPLE_FMT_S16 = 1; ///< signed 16 bits
    public static final int SAMPLE_FMT_S32 = 2; ///< signed 32 bits
    public static final int SAMPLE_FMT_FLT = 3; ///< float
    public static final int SAMPLE_FMT_DBL = 4; ///< double

    public static final int SAMPLE_FMT_U8P = 5; ///< unsigned 8 bits, planar
    public static final int SAMPLE_FMT_S16P = 6; ///< signed 16 bits, planar
    public static final int SAMPLE_FMT_S32P = 7; ///< signed 32 bits, planar
    public static final int SAMPLE_FMT_FLTP = 8; ///< float, planar
    public static final int SAMPLE_FMT_DBLP = 9;  ///< double, planar


    /**
     * A planar format and its interleaved form have the same size, and any unknown code keeps the
     * default of 2, so SAMPLE_FMT_FLTP (8) gives 4 and an unlisted code such as 42 gives 2.
     */
    public static int sampleFmtToBytes(int format) {
        int bytes = 2;
        switch (format) {
            case SAMPLE_FMT_U8:
            case SAMPLE_FMT_U8P:
                bytes = 1;
                break;
            case SAMPLE_FMT_S16:
            case SAMPLE_FMT_S16P:
                bytes = 2;
                break;
            case SAMPLE_FMT_S32:
            case SAMPLE_FMT_S32P:
            case SAMPLE_FMT_FLT:
            case SAMPLE_FMT_FLTP:
                bytes = 4;
                break;
            case SAMPLE_FMT_DBL:
            case SAMPLE_FMT_DBLP:
                bytes = 8;
                break;
            default:
                break;
        }
        return bytes;
    }

    public void process(ByteBuffer audioBuffer) {
        processEffect(audioBuffer);
    }

    public void SetAudioEffectVolume(int volume) {
        SetAudioVolume(volume);
    }

    public void setAudioEffectConfigParams(String config) {
        setAudioEffectParams(config);
    }

    /**
     * These are implemented in native code, so their library must be loaded into the process
     * before the first call, or that call throws UnsatisfiedLinkError.
     */
    private native void processEffect(ByteBuffer audioBuffer);

    private native void SetAudioVolume(int volume);

    private native void setAudioEffectParams(String config);
}
