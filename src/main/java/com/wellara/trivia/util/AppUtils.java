/*
 * Reports process and start-up state: isReady checks the app context, isMainProcess defers to
 * ProcessUtils, and isPushProcess compares the current process name with the package name plus
 * ":pushservice".
 */
package com.wellara.trivia.util;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.ObjectUtils;
import com.quavatro.ingkee.base.utils.android.Processes;

/**
 * 进程判断
 */
public class AppUtils {

    /**
     * 应用上下文已设置（Application 已启动）
     */
    public static boolean isReady() {
        return ContextUtils.getAppContext() != null;
    }

    public static boolean isMainProcess() {
        return ProcessUtils.isMainProcess();
    }

    public static boolean isPushProcess() {
        // 推送服务进程，与 ProcessUtils 的规则相同
        return ObjectUtils.equal(Processes.getProcessName(), ContextUtils.getPackageName() + ":pushservice");
    }
}
