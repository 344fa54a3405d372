package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * CJR解压失败
 */
@TrackEvent(type = LogType.Quality, important = false, key = "cr_link_unzip_failed", debug = false)
public class TrackCrLinkUnzipFailed implements ProguardKeep {

    // 服务器地址
    public String host =  "";

    // 端口号
    public String port =  "";

    // 0,未连接;1,连接中;2,已连接
    public String conn_state =  "";

    // 请求指令
    public String cmd =  "";

    // 序号
    public String seq =  "";

    // 响应码
    public String rescode =  "";

    // 版本号
    public String version =  "";

    // 包长度
    public String body_len =  "";
}
