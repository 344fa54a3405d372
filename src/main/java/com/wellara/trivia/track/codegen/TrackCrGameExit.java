package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 退出游戏
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_game_exit", debug = false)
public class TrackCrGameExit implements ProguardKeep {

    // 游戏名
    public String game_name =  "";

    // 时间戳
    public String timestamp =  "";

    // 游戏时长
    public String duration =  "";
}
