/*
 * Holds a single content field whose TextContent type declares no fields of its own.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class DialogTextModel extends BaseModel implements ProguardKeep {
    public class TextContent {
    }

    public TextContent content;
}
