/*
 * A BaseModel subtype that declares no fields of its own.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;

public class DialogModel extends BaseModel {}
