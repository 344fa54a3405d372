/*
 * Quality event record for the key cr_sa_error, neither real-time nor sampled, carrying an error
 * type, message, host and port as strings.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Quality, realTime = false, key = "cr_sa_error", sampled = false)
public class TrackCrSaError implements ProguardKeep {
    public String type = "";
    public String msg = "";
    public String host = "";
    public String port = "";
}
