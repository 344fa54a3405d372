/*
 * Action event record for the key cr_share_result, flagged real-time and unsampled, carrying
 * status, error message, object id, platform and timestamp as strings that start empty.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Action, realTime = true, key = "cr_share_result", sampled = false)
public class TrackCrShareResult implements ProguardKeep {
    public String status = "";
    public String errmsg = "";
    public String obj_id = "";
    public String platform = "";
    public String timestamp = "";
}
