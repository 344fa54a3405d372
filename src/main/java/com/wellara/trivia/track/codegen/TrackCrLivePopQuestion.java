package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 显示题目
 */
@TrackEvent(type = LogType.Action, important = false, key = "cr_live_pop_question", debug = false)
public class TrackCrLivePopQuestion implements ProguardKeep {

    // 直播id
    public String live_id =  "";

    // 游戏id
    public String gid =  "";

    // 第几题
    public String gorder =  "";

    // 时间戳
    public String timestamp =  "";

    // 用户答对结果：0-答错，1-无法判定，2-答对
    public String user_right =  "";

    // 当前剩余观众数
    public String total_user =  "";
}
