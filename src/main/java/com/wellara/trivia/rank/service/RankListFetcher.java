package com.wellara.trivia.rank.service;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.rank.entity.RankListModel;

import rx.Subscription;

/**
 * 榜单数据请求
 */
public interface RankListFetcher {

	/**
	 * 请求榜单数据
	 *
	 * @param type     榜单类型
	 * @param callback 回调
	 */
	Subscription fetchRankList(String type, final LoginCallback<RankListModel> callback);
}
