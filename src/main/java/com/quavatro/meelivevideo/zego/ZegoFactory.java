/*
 * Hands out one shared instance per wrapper type, an audio-only or an audio-video implementation,
 * each created lazily with double-checked locking on a volatile field. releaseInstance releases
 * both and clears them, so the next request builds a fresh instance.
 */
package com.quavatro.meelivevideo.zego;

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;

public class ZegoFactory {

    private static volatile AudioLiveImpl mAudioLiveInstance;
    private static volatile AVLiveImpl mAVLiveInstance;

    public static final int AUDIO_LIVE = -100;
    public static final int AV_LIVE = -200;


    /**
     * An unknown type returns null; each type locks its own class, so getZegoWrapper(AUDIO_LIVE)
     * twice returns the same instance.
     */
    public static IZegoSaber getZegoWrapper(int wrapperType) {
        IZegoSaber result = null;
        switch (wrapperType) {
            case AUDIO_LIVE:
                if (null == (result = mAudioLiveInstance)) {
                    synchronized (AudioLiveImpl.class) {
                        if (null == (result = mAudioLiveInstance)) {
                            result = mAudioLiveInstance = new AudioLiveImpl();
                        }
                    }
                }
                break;
            case AV_LIVE:
                if (null == (result = mAVLiveInstance)) {
                    synchronized (AVLiveImpl.class) {
                        if (null == (result = mAVLiveInstance)) {
                            result = mAVLiveInstance = new AVLiveImpl();
                        }
                    }
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * After this, getZegoWrapper creates new instances instead of returning the released ones.
     */
    public static void releaseInstance() {
        if (null != mAudioLiveInstance) {
            mAudioLiveInstance.release();
            mAudioLiveInstance = null;
        }
        if (null != mAVLiveInstance) {
            mAVLiveInstance.release();
            mAVLiveInstance = null;
        }
    }


}
