package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 聊天链接状态
 */
@TrackEvent(type = LogType.Quality, important = false, key = "cr_link_status", debug = false)
public class TrackCrLinkStatus implements ProguardKeep {

    // 直播房间号
    public String live_id =  "";

    // 登录失败累计次数，含上次登录的次数
    public String count =  "";

    // 错误码，-1 为无错误码
    public String errcode =  "";

    // 服务器地址
    public String host =  "";

    // 端口号
    public String port =  "";

    // 播放:1; 互动:2
    public String type =  "";

    // 0,未连接;1,连接中;2,已连接
    public String conn_state =  "";
}
