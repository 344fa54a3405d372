/*
 * Writes log lines under two tags, joining the varargs with spaces; the info methods write only
 * while debug is on, and the error methods always write.
 */
package cn.xiaoneng.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * SDK 日志。logic 为核心流程日志, ui 为界面层日志; 多个参数以空格拼接。
 * 关闭调试 (Ntalker.enableDebug(false)) 后只输出 e_ 级别。
 */
public class NtLog {

    private static final String TAG_LOGIC = "NtalkerLogic";
    private static final String TAG_UI = "NtalkerUI";

    /**
     * volatile, so a change made on one thread is seen by logging calls on the others.
     */
    private static volatile boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void i_logic(String... msgs) {
        if (debug) {
            Log.i(TAG_LOGIC, join(msgs));
        }
    }

    public static void i_ui(String... msgs) {
        if (debug) {
            Log.i(TAG_UI, join(msgs));
        }
    }

    public static void e_logic(String... msgs) {
        Log.e(TAG_LOGIC, join(msgs));
    }

    public static void e_ui(String... msgs) {
        Log.e(TAG_UI, join(msgs));
    }

    private static String join(String... msgs) {
        // A null array, as from passing (String[]) null, logs the word null; null elements inside
        // are joined as the text null.
        if (msgs == null) {
            return "null";
        }
        return TextUtils.join(" ", msgs);
    }
}
