package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

/**
 * 进入游戏
 */
@TrackEvent(type = LogType.Action, important = true, key = "cr_game_enter", debug = false)
public class TrackCrGameEnter implements ProguardKeep {

    // 游戏名
    public String game_name =  "";

    // 时间戳
    public String timestamp =  "";
}
