/*
 * Action event record for the key cr_share_action, flagged real-time and unsampled, carrying
 * platform, type, stage, object id, method and timestamp, all stored as strings that start empty.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Action, realTime = true, key = "cr_share_action", sampled = false)
public class TrackCrShareAction implements ProguardKeep {
    public String platform = "";
    public String type = "";
    public String stage = "";
    public String obj_id = "";
    public String method = "";
    public String timestamp = "";
}
