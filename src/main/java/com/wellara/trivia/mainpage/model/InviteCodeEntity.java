/*
 * Holds a single invite code string in a public field.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class InviteCodeEntity extends BaseModel implements ProguardKeep{

    public String code;

}
