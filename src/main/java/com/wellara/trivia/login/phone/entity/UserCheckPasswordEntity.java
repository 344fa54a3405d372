/*
 * Result entity of the password-check request; both of its flags start as false.
 */
package com.wellara.trivia.login.phone.entity;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class UserCheckPasswordEntity extends BaseModel implements ProguardKeep {

    public boolean has_password = false;
    public boolean is_registed = false;
}
