/*
 * Declares a response model that adds no fields or behaviour to BaseModel.
 */
package com.wellara.trivia.share_bonus.entity;

import com.wellara.trivia.network.BaseModel;

public class AllBonusEntity extends BaseModel {
}
