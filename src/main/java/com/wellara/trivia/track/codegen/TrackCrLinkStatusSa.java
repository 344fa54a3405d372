package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 聊天链接状态抽样
 */
@TrackEvent(type = LogType.Quality, important = false, key = "cr_link_status_sa", debug = false)
public class TrackCrLinkStatusSa implements ProguardKeep {

    // 直播房间号
    public String live_id =  "";

    // 阶段：0：登录，1：登出；
    public String stage =  "";

    // 错误码，-1 为无错误码
    public String errcode =  "";

    // 服务器地址
    public String host =  "";

    // 端口号
    public String port =  "";

    // 0,未连接;1,连接中;2,已连接
    public String conn_state =  "";

    // 阶段的时间花费
    public String duration_ms =  "";

    // 槽位
    public String slot =  "";
}
