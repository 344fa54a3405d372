package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 注册结果-第三方
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_login_auth_third", debug = false)
public class TrackCrLoginAuthThird implements ProguardKeep {

    // 打开的平台
    public String platform =  "";

    // 错误码
    public String errcode =  "";

    // 错误信息
    public String errmsg =  "";
}
