/*
 * A BaseModel subtype holding total and available counts as strings.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;

public class ReviveModel extends BaseModel {
    public String total;
    public String available;
}
