/*
 * Holds a single image string. Unlike most models here, it does not extend BaseModel.
 */
package com.wellara.trivia.mainpage.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class MainPageIntroduce implements ProguardKeep {
    public String image;
}
