package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

/**
 * HqControlModel 中 actions 的元素
 */
public class HqControlActionModel extends BaseModel{
    private static final long serialVersionUID = 1L;
    /**
     * All three fields are strings, including the wait length in max_random_time.
     */
    public String action; //服务器通知前端的动作
    public String max_random_time; //可等待的时间长度
    public String request_moment;  //放置位置
}
