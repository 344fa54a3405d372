package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 页面离开
 */
@TrackEvent(type = LogType.Basic, important = false, key = "cr_page_hide", debug = false)
public class TrackCrPageHide implements ProguardKeep {

    // 页面名
    public String page =  "";
}
