package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 开播
 */
@TrackEvent(type = LogType.Quality, important = true, key = "cr_live_stream_open", debug = false)
public class TrackCrLiveStreamOpen implements ProguardKeep {

    // 房间ID
    public String live_id =  "";

    // 直播房间类型 1:PC直播 2:视频直播 3:语音直播
    public String live_type =  "";

    // 开播结果
    public String status =  "";

    // 花费时间
    public String duration_ms =  "";

    // 推流域名
    public String domain =  "";

    // 直播服务器
    public String server =  "";

    // 开播请求耗时，日志上报时间减去开播请求回来的时间，
    // 输出时间单位是毫秒
    public String detail_time =  "";
}
