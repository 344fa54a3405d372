package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 登录结果
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_login_result", debug = false)
public class TrackCrLoginResult implements ProguardKeep {

    // 按哪个平台
    public String platform =  "";

    // 错误码
    public String errcode =  "";

    // 错误信息
    public String errmsg =  "";

    // 是否新用户
    public String is_new =  "";
}
