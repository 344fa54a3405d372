package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 页面进入
 */
@TrackEvent(type = LogType.Basic, important = false, key = "cr_page_show", debug = false)
public class TrackCrPageShow implements ProguardKeep {

    // 页面名
    public String page =  "";
}
