/*
 * A BaseModel subtype that adds only the string user_addr field.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;

public class PlayerAddressModel extends BaseModel {
    public String user_addr;
}
