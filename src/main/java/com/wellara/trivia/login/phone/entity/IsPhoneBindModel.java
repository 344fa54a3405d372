/*
 * A BaseModel subclass that adds a single boolean field, bind.
 */
package com.wellara.trivia.login.phone.entity;

import com.wellara.trivia.network.BaseModel;

public class IsPhoneBindModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public boolean bind;
}
