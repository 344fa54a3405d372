/*
 * One static Gson serializes the whole list, so TrackData's public field names become the JSON
 * keys.
 */
package com.quavatro.inke.base.track;

import com.google.gson.Gson;

import java.util.List;

/**
 * 把一批记录编码成 JSON 数组文本。
 */
public class TrackDataEncoder {

    private static final Gson GSON = new Gson();

    private TrackDataEncoder() {
    }

    public static String encode(List<TrackData> trackDataList) {
        return GSON.toJson(trackDataList);
    }
}
