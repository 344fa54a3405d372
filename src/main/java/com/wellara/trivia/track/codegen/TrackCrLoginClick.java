package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 登录框-点击按钮
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_login_click", debug = false)
public class TrackCrLoginClick implements ProguardKeep {

    // 打开的平台
    public String platform =  "";
}
