/*
 * Holds three display strings, title, desc and button_content, each null until set.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ConversionModel extends BaseModel implements ProguardKeep {
    public String desc = null;
    public String title = null;
    public String button_content = null;
}
