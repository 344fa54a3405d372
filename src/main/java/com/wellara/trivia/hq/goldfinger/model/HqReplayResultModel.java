/*
 * Holds the user's outcome for one question: the chosen answers, the status strings, the question
 * number and the revive card data, all as strings. The constants give the string codes for these
 * values.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

import java.util.ArrayList;

/*
HqReplayResultMessageModel 中的 result
 */
public class HqReplayResultModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public static final String ANSWER_RIGHT = "1"; //答对
    public static final String ANSWER_WRONG = "0"; //答错
    public static final String ANSWER_LOSE = "2"; //未作答
    /**
     * Has the same value, "1", as ANSWER_RIGHT, so which meaning applies depends on the field
     * being read.
     */
    public static final String REVIVE = "1"; //状态值 激活

    public ArrayList<String> own_answer; //该题作答情况
    public String perm_new;
    public String permission; //用户此场状态
    public String right; //作答结果
    public String serial_num; //题目编号
    public String use_revive_card;  //是否使用复活卡
    public String revive_card_num;  //复活卡数量

    @Override
    public String toString() {
        return "HqReplayResultModel{" +
                "own_answer=" + own_answer +
                ", permission='" + perm_new + '\'' +
                ", right='" + right + '\'' +
                ", serial_num='" + serial_num + '\'' +
                ", use_revive_card='" + use_revive_card + '\'' +
                ", revive_card_num='" + revive_card_num + '\'' +
                '}';
    }
}
