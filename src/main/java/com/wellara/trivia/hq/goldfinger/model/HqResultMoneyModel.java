package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * HqResultMessageModel 中 bonus_pool 的模型
 */
public class HqResultMoneyModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    /**
     * Amounts are strings; parse them before adding or comparing rounds.
     */
    public String total; //总奖金
    public String current_round; //本轮奖金
    public String next_round; //下轮奖金
}
