/*
 * Action event record for the key cr_receive_setup, neither real-time nor sampled, carrying the
 * live id and gid as strings.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Action, realTime = false, key = "cr_receive_setup", sampled = false)
public class TrackCrReceiveSetup implements ProguardKeep {
    public String live_id = "";
    public String gid = "";
}
