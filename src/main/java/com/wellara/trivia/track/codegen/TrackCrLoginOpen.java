package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 登录框-打开登录页面
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_login_open", debug = false)
public class TrackCrLoginOpen implements ProguardKeep {

    // 打开的平台
    public String platform =  "";
}
