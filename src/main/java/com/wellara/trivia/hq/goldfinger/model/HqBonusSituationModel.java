/*
 * Holds one game's bonus snapshot as public fields: id, long timestamp and count, float average.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqBonusSituationModel extends BaseModel {
    public String game_id; //游戏id

    public long window_show_time;//服务器此时的时间戳

    public long survivor_num; //已成功晋级的用户总数=晋级人数

    public float bonus_avg;  //人均钱数
}
