/*
 * Result entity of the token request, adding one token string to BaseModel.
 */
package com.wellara.trivia.login.phone.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class TokenGetEntity extends BaseModel implements ProguardKeep {
    public String token;
}
