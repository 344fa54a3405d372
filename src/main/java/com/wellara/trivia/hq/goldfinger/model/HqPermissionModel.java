package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

public class HqPermissionModel extends BaseModel{

    private static final long serialVersionUID = 1L;

    /* permission 字段的用户状态 */
    public static final String STATUS_NORMAL = "1"; //正常（未出局）
    public static final String STATUS_OUT = "2"; //已出局
    public static final String STATUS_NOJOIN = "3"; //未参加本场

    /* perm_new 字段的审核状态 */
    public static final String STATUS_NOJOIN_AUDI = "5"; //审核「 未参加 」
    public static final String STATUS_OUT_AUDI = "4"; //审核「 出局 」

    public String permission; //用户此场状态
    public String perm_new;
}
