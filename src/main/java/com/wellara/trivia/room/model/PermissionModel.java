/*
 * A BaseModel subtype that adds only an integer permission field.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;

public class PermissionModel extends BaseModel {
    public int permission;
}
