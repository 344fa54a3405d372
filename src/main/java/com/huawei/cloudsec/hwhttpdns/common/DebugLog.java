/*
 * Gates Android info logging on one static flag shared by every instance.
 */
package com.huawei.cloudsec.hwhttpdns.common;

import android.util.Log;

public class DebugLog {
    public static boolean enabled;

    public DebugLog() {
        // Each construction sets the shared flag back to false.
        enabled = false;
    }

    public void log(String title, String content) {
        if(enabled){Log.i(title, content);}
    }
}
