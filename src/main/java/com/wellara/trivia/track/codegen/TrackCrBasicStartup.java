package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 启动
 */
@TrackEvent(type = LogType.Basic, important = true, key = "cr_basic_startup", debug = false)
public class TrackCrBasicStartup implements ProguardKeep {

}
