/*
 * Action event record for the key cr_request_answer_permission, flagged real-time and unsampled,
 * carrying error code and message, start and callback times, gid, gorder and live id, all as
 * strings starting empty.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Action, realTime = true, key = "cr_request_answer_permission", sampled = false)
public class TrackCrRequestAnswerPermission implements ProguardKeep {
    public String error_code = "";
    public String error_msg = "";
    public String start_time = "";
    public String call_back_time = "";
    public String gid = "";
    public String gorder = "";
    public String live_id = "";
}
