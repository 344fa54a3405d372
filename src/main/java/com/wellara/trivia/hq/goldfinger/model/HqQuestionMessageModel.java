/*
 * Wraps one question message: a type tag, a game id and a guid around the nested
 * HqQuestionContentModel.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqQuestionMessageModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String tp; //表示该消息类型
    public String game_id; //表示该消息与哪一场游戏有关联
    public String guid;  //消息的唯一id
    public HqQuestionContentModel question;

    @Override
    public String toString() {
        // Prints the three strings quoted and appends the question through its own toString, or
        // "null" when it is absent.
        return "HqQuestionMessageModel{" +
                "tp='" + tp + '\'' +
                ", game_id='" + game_id + '\'' +
                ", guid='" + guid + '\'' +
                ", question=" + question +
                '}';
    }
}
