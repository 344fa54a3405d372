package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * CJR链路速度
 */
@TrackEvent(type = LogType.Quality, important = false, key = "cr_link_cjr_speed", debug = false)
public class TrackCrLinkCjrSpeed implements ProguardKeep {

    // 直播 ID
    public String live_id =  "";

    // 主播 ID
    public String live_uid =  "";

    // 服务器地址
    public String server_ip =  "";

    // 端口号
    public String port =  "";

    // 开始时间，输出 13 位时间戳
    public String start_time =  "";

    // 结束时间，输出 13 位时间戳
    public String end_time =  "";

    // 加载短视频(2)或长视频(1)
    public String type =  "";
}
