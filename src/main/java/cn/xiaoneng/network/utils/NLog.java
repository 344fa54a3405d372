/*
 * Thin wrapper over Log.i. String.valueOf turns a null message into the text null, and the
 * one-argument form logs under the tag NIM.
 */
package cn.xiaoneng.network.utils;

import android.util.Log;

/**
 * IM 网络层日志; 单参数时用默认 tag。
 */
public class NLog {

    private static final String TAG = "NIM";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
