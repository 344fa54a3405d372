package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 展示答案
 */
@TrackEvent(type = LogType.Action, important = false, key = "cr_live_pop_answer", debug = false)
public class TrackCrLivePopAnswer implements ProguardKeep {

    // 直播id
    public String live_id =  "";

    // 游戏id
    public String gid =  "";

    // 第几题
    public String gorder =  "";

    // 答案
    public String ganswer =  "";

    // 时间戳
    public String timestamp =  "";

    // 用户结果，0-答错、1-答对、2-未回答
    public String user_result =  "";

    // 当前剩余用户数
    public String total_user =  "";
}
