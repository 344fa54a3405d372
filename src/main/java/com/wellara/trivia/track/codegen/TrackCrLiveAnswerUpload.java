package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 上传答案
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_live_answer_upload", debug = false)
public class TrackCrLiveAnswerUpload implements ProguardKeep {

    // 错误码
    public String error_code =  "";

    // 错误信息
    public String error_msg =  "";

    // 开始执行时间 13位时间戳
    public String start_time =  "";

    // 执行回调时间 13位时间戳
    public String call_back_time =  "";

    // 游戏id
    public String gid =  "";

    // 游戏编号
    public String gorder =  "";

    // 直播id
    public String live_id =  "";
}
