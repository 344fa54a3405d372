/*
 * Holds a game's bonus total as a float, a withdraw URL and an int delay.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqMyBonusModel extends BaseModel {
    public String game_id; //游戏id
    public float bonus; //至今获得的红包的总金额
    public String withdraw_url; //提现页url
    public int delay_time; //延时时间
}
