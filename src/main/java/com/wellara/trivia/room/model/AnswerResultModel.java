/*
 * Response to an answered question, held under result: serial number, integer right flag, the
 * player's own answer strings, permission code and revive card fields.
 */
package com.wellara.trivia.room.model;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.ArrayList;

public class AnswerResultModel extends BaseModel {

    public class Result implements ProguardKeep {
        public int serial_num;
        public int right;
        public ArrayList<String> own_answer;
        public int permission;

        // 剩余复活卡数量
        public int revive_card_num;
        public int use_revive_card;
    }

    public Result result;
}
