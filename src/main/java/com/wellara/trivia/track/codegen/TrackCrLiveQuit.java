package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 退出直播间
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_live_quit", debug = false)
public class TrackCrLiveQuit implements ProguardKeep {

    // 房间ID
    public String live_id =  "";

    // 时长
    public String duration_s =  "";

    // 时间戳（精确至秒）
    public String timestamp =  "";
}
