/*
 * Plain public-field record, filled by TrackDataFactory and serialized by TrackDataEncoder; chk is
 * set last, from the other fields.
 */
package com.quavatro.inke.base.track;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条埋点记录：事件的类别、key 与字段，加上生成时的环境信息和校验值 chk。
 */
public class TrackData {
    public String type;
    public String key;
    public boolean important;
    public boolean debug;
    /**
     * 生成时间，毫秒时间戳的十进制字符串。
     */
    public String when;
    public int userId;
    public String session;
    public String logId;
    public String path;
    /**
     * Keeps the event's fields in insertion order.
     */
    public Map<String, Object> data = new LinkedHashMap<>();
    public String chk;
}
