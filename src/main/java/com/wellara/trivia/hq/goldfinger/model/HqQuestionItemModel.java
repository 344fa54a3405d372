package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * HqQuestionContentModel 中 options 的模型
 */
public class HqQuestionItemModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String id; //选项id
    public String content;   //选项内容
    /**
     * total and accept_num are strings; parse them before any arithmetic.
     */
    public String total; //选择该选项人数
    public String accept_num;  //该选项用户可选择的数量
    public int type; //选项类型
}
