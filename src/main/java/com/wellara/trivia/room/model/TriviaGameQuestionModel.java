/*
 * One question message as flat public fields: its options, numbering, text, token and countdown,
 * the weed_out_num and survivor_num tallies, the right flag with correct and own answer lists, and
 * revive card fields.
 */
package com.wellara.trivia.room.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;

public class TriviaGameQuestionModel implements ProguardKeep {
    public ArrayList<TriviaGameOptionsModel> options;
    public int serial_num;
    public String desc;
    public int id;
    public int answer_type;
    public String token;
    public int current_serial_num;

    public int countdown;
    public int weed_out_num;
    public int survivor_num;

    public int right;
    public ArrayList<String> answer;
    public ArrayList<String> own_answer;
    public int type;
    public int total;

    // 剩余复活卡数量
    public int revive_card_num;
    public int use_revive_card;
}
