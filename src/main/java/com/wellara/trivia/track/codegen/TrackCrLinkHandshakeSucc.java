package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * CJR握手成功
 */
@TrackEvent(type = LogType.Quality, important = false, key = "cr_link_handshake_succ", debug = false)
public class TrackCrLinkHandshakeSucc implements ProguardKeep {

    // 错误码，-1 为无错误码
    public String errcode =  "";

    // 服务器地址
    public String host =  "";

    // 端口号
    public String port =  "";

    // 0,未连接;1,连接中;2,已连接
    public String conn_state =  "";
}
