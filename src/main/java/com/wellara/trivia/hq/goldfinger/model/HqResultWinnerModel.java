package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * HqResultMessageModel 中 winners 的元素
 */
public class HqResultWinnerModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    public String name; //姓名
    public String portrait; //头像
    /**
     * A float, unlike the string amounts in bonus_pool; format it before display.
     */
    public float bonus; //获得奖金
}
