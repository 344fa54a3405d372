/*
 * Click event record for the key live_kit_pk, neither real-time nor sampled, carrying only the
 * live id as a string.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, realTime = false, key = "live_kit_pk", sampled = false)
public class TrackLiveKitPk implements ProguardKeep {
    public String live_id = "";
}
