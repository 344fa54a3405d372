/*
 * Wraps the ms list of HqResultMessageModel entries; the list is null when never set.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

public class HqResultModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public List<HqResultMessageModel> ms; //存放消息的数组
}
