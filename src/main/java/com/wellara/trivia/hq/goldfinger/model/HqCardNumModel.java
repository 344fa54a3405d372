/*
 * Carries two card counts as strings, so callers must parse them before any arithmetic.
 */
package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqCardNumModel extends BaseModel{

    private static final long serialVersionUID = 1L;

    public String total; //总复活卡数量

    public String available; //可用复活卡数量
}
