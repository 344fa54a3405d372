package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 安装
 */
@TrackEvent(type = LogType.Basic, important = true, key = "cr_basic_install", debug = false)
public class TrackCrBasicInstall implements ProguardKeep {

    // 上一个版本号
    public String last_version =  "";
}
