/*
 * Click event record for the key cr_revived_click, flagged real-time and unsampled, carrying one
 * enter string that starts empty.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, realTime = true, key = "cr_revived_click", sampled = false)
public class TrackCrRevivedClick implements ProguardKeep {
    public String enter = "";
}
