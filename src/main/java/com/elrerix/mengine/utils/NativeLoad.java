/*
 * Loads the three native libraries once per process; a static flag makes later calls return at
 * once.
 */
package com.elrerix.mengine.utils;

public class NativeLoad {
    public static boolean isLoad = false;
    public static void loadNativeLib() {
        if (isLoad) {
            return;
        }
        System.loadLibrary("ArcSoftSpotlight");
        System.loadLibrary("MKEngine");
        System.loadLibrary("MKEngineWrap");
        isLoad = true;
    }
}
