/*
 * A field-less click event under key cr_click_ranklist, marked not important; only the annotation
 * describes it.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, important = false, key = "cr_click_ranklist", debug = false)
public class TrackCrClickRanklist implements ProguardKeep {
}
