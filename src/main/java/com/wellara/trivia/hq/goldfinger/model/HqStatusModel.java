/*
 * Pairs a game id with a question serial number, both kept as strings.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqStatusModel extends BaseModel{

    private static final long serialVersionUID = 1L;

    public String question_serial_num; //题号
    public String game_id;  // 游戏id
}
