/*
 * Click event record for the key cr_user_make_choice, neither real-time nor sampled, carrying the
 * game id and qid as strings.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, realTime = false, key = "cr_user_make_choice", sampled = false)
public class TrackCrUserMakeChoice implements ProguardKeep {
    public String game_id = "";
    public String qid = "";
}
