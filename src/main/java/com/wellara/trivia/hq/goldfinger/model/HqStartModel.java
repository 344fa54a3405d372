/*
 * Carries only a game id string on top of BaseModel.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqStartModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String game_id; //游戏Id
}
