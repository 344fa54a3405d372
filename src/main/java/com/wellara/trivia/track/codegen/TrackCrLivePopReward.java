package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 游戏结束后获奖状况
 */
@TrackEvent(type = LogType.Action, important = false, key = "cr_live_pop_reward", debug = false)
public class TrackCrLivePopReward implements ProguardKeep {

    // 直播id
    public String live_id =  "";

    // 游戏id
    public String gid =  "";

    // 时间戳
    public String timestamp =  "";
}
