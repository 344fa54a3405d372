/*
 * Holds a user's balance, reward strings, coin count and uid as plain public fields with no logic.
 */
package com.wellara.trivia.mainpage.hall.model;

import com.wellara.trivia.network.BaseModel;

public class BalanceModel extends BaseModel {
    public String  ddzreward;
    public String  mjreward;
    public double  balance;
    public double  amount;
    public long    uid;
    public double  by_self; //今日已提取积分
    public long zscoin; //钻石
}
