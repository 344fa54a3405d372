/*
 * Click event record for the key live_pk_select, neither real-time nor sampled, carrying the live
 * id and pk_area as strings.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, realTime = false, key = "live_pk_select", sampled = false)
public class TrackLivePkSelect implements ProguardKeep {
    public String live_id = "";
    public String pk_area = "";
}
