/*
 * Holds one result message: type and game id, the nested bonus pool, two display texts, a winner
 * count and list, and a server timestamp. winner_count is its own long field, so it can differ
 * from winners.size().
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class HqResultMessageModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    public String tp; //类型
    public String game_id; //游戏Id
    public HqResultMoneyModel bonus_pool; //奖池额度
    public String top_text; //出局文案title
    public String bottom_text; //出局文案content
    public long winner_count; //赢得数量
    public List<HqResultWinnerModel> winners; //获胜者数组
    public long window_show_time;  //服务器此时的时间戳
}
