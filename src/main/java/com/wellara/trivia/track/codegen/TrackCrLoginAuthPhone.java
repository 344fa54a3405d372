package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 注册结果-手机

 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_login_auth_phone", debug = false)
public class TrackCrLoginAuthPhone implements ProguardKeep {

    // 错误码
    public String errcode =  "";

    // 错误信息
    public String errmsg =  "";
}
