package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 视频卡顿监控记录日志
 */
@TrackEvent(type = LogType.Quality, important = true, key = "cr_live_stream_playerlog", debug = false)
public class TrackCrLiveStreamPlayerlog implements ProguardKeep {

    // 房间ID
    public String live_id =  "";

    // 直播房间类型 1:PC直播 2:视频直播 3:语音直播
    public String live_type =  "";

    // 码率 fps
    public String bitrate =  "";

    // 缓冲总时长 ms
    public String buf_d =  "";

    // 缓冲总次数
    public String buf_t =  "";

    // 连接耗时（第一帧耗时）
    public String connect =  "";

    // 播放域名
    public String domain =  "";

    // 当前视频高度
    public String height =  "";

    // 当前视频宽度
    public String width =  "";

    // 客户端ip
    public String cip =  "";

    // 是否优化过"0":正常流“1”:优化过的流
    public String optimize =  "";

    // 当前流播放的服务器域名
    public String server =  "";

    // 统计开始时间
    public String start_time =  "";

    // 统计结束时间
    public String end_time =  "";

    // "1:卡顿点, 2:日志上报时间"
    public String status =  "";

    // "偏导的缓冲时间(秒)"
    public String pz_buff =  "";

    // "偏导的播放时间(秒)"
    public String pz_diff =  "";

    // 0：网络流；1：文件流；2：本地流
    public String stream_type =  "";

    // 0：本次卡顿的结束点；1：累计的卡顿时长
    public String action =  "";

    // 播放器缓冲时间
    public String player_buff =  "";
}
