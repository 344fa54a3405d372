package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 进入直播间
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_live_enter", debug = false)
public class TrackCrLiveEnter implements ProguardKeep {

    // 房间ID
    public String live_id =  "";

    // 时间戳
    public String timestamp =  "";

    // 是否买票观看（0：非买票【送出1人以上显示观看】，1：买票）
    public String action =  "";
}
