/*
 * Static JNI helpers for raw YUV frames. Each takes two caller-owned byte arrays and the frame
 * width and height; the rotate variants also take a degree value.
 */
package com.quavatro.meelivevideo;

public class YUVTools {
    public static native void I420Rotate(byte[] u,byte[] v,int width,int height,int rotationDegree);
    public static native void YV12Rotate(byte[] u,byte[] v,int width,int height,int rotationDegree);
    public static native void NV21Rotate(byte[] u,byte[] v,int width,int height,int rotationDegree);
    public static native void NV21TOI420(byte[] u,byte[] v,int width,int height);
}
