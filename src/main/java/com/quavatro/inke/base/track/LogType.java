package com.quavatro.inke.base.track;

/**
 * 埋点日志类别，写入每条 TrackData 的 type。
 */
public enum LogType {
    Action,
    Basic,
    Click,
    Quality
}
