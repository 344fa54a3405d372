/*
 * Click event record for the key cr_pkgame_again, sent without real-time flag or sampling,
 * carrying a game room id and game id.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, realTime = false, key = "cr_pkgame_again", sampled = false)
public class TrackCrPkgameAgain implements ProguardKeep {
    public String game_room_id = "";
    public String game_id = "";
}
