package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * HqMoneyModel 中 ms 的元素
 */
public class HqMoneyMessageModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    public String tp; //消息类型
    public String guid; //消息的唯一id
    /**
     * Counts and amounts are strings here, unlike the numeric fields of HqBonusSituationModel.
     */
    public String survivor_num; //当前晋级人数
    public String bonus_avg; //分到的奖金数(人均)
}
