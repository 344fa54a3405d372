/*
 * Rx error handler: logs the throwable under the given tag, then reports it to Bugly as a caught
 * exception.
 */
package com.wellara.trivia.util;

import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import rx.functions.Action1;

/**
 * Rx 的错误回调：记录日志并上报到 Bugly，不再向外抛
 */
public class CrashReportAction1 implements Action1<Throwable> {

    private final String tag;

    public CrashReportAction1(String tag) {
        this.tag = tag;
    }

    @Override
    public void call(Throwable throwable) {
        LogUtils.error(throwable, "%s", tag);
        // A failure inside reporting is swallowed, so it cannot escape this handler.
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable ignored) {
        }
    }
}
