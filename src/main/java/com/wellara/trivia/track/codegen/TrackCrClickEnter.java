/*
 * A field-less click event under key cr_click_enter, marked not important; all its data is in the
 * annotation.
 */
package com.wellara.trivia.track.codegen;

import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackEvent;

@TrackEvent(type = LogType.Click, important = false, key = "cr_click_enter", debug = false)
public class TrackCrClickEnter implements ProguardKeep {
}
