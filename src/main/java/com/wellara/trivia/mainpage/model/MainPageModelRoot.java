/*
 * Gathers the main page data in one object: reward total, revive cards and rank as plain values,
 * plus share, live, banner, user, introduce and income sub-models.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class MainPageModelRoot implements ProguardKeep {

    public float remain_reward;//已包含所有提现的积分 数额
    public String revive_cards; //复活卡

    public MainPageShareRoot share_info;
    public LiveModel play_info;
    public MainPageBannerInfo banner_info;
    public UserModel user_info;
    public MainPageIntroduce introduce;
    public IncomeEntity income;

    public String rank;
}
