/*
 * Wraps a single MainPageShareRoot under the share_info field.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ShareInfoWrapper extends BaseModel implements ProguardKeep{

    public MainPageShareRoot share_info;



}
