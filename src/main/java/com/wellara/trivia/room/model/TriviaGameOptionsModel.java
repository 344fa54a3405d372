/*
 * One answer option: its id, text content, and integer progress and accept_num values.
 */
package com.wellara.trivia.room.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class TriviaGameOptionsModel implements ProguardKeep{
    public String id;
    public String content;
    public int progress;
    public int accept_num;
}
