/*
 * Loads the app's native libraries once per process and reports whether the CPU supports NEON
 * through CpuInfo. getInst returns a lazily created shared instance that holds no fields. Callers
 * such as VideoSender call loadLibraries before any native method is used.
 */
package com.quavatro.meelivevideo;

public class VideoEngine {
    private static final String TAG = "VideoEngine";
    private static boolean isLibsLoaded = false;

    private static VideoEngine s_Inst = null;

    public static synchronized VideoEngine getInst() {
        if (s_Inst == null) {
            s_Inst = new VideoEngine();
        }
        return s_Inst;
    }

    public static boolean isCompatibleDevice() {
        CpuInfo mCpuInfo = CpuInfo.getInstance();
        boolean supportNeon = mCpuInfo.isSupportNEON();
        return supportNeon;
    }

    /**
     * Synchronized with the static flag, so concurrent callers load the list only once. The flag
     * is set before the first load, so if a load throws UnsatisfiedLinkError, later calls will not
     * retry it.
     */
    public static synchronized void loadLibraries() {
        if (!isLibsLoaded) {
            isLibsLoaded = true;
            System.loadLibrary("stlport_shared");
            System.loadLibrary("openh264");
            System.loadLibrary("MKEngine");
            System.loadLibrary("MKEngineWrap");
            System.loadLibrary("cache");
            System.loadLibrary("PGSkinPrettifyEngine");
            System.loadLibrary("ArcSoftSpotlight");
            System.loadLibrary("curl");
            System.loadLibrary("NetworkLinkPreference");
            System.loadLibrary("audioEffect");
            System.loadLibrary("c++_shared");
			System.loadLibrary("protobuf_lite.cr");
            System.loadLibrary("st_mobile");
            System.loadLibrary("stmobile_jni");
            System.loadLibrary("PI_iLiveBase");
            System.loadLibrary("FraunhoferAAC");
            System.loadLibrary("pslstreaming");

            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijksoundtouch");
            System.loadLibrary("ijkplayer");

            System.loadLibrary("QuavaTroVideo");
            System.loadLibrary("zegoliveroom");
        }
    }
}
