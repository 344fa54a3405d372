/*
 * Builds the ranking-list request and returns it as an Observable of the parsed HttpResult. The
 * static fetch method fills a private parameter entity whose @ApiPath annotation supplies the URL
 * key and URL builder, then hands it to RequestHelper together with a result holder typed to
 * RankListModel, so the body is parsed into that model.
 */
package com.wellara.trivia.rank.manager;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.rank.entity.RankListModel;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import rx.Observable;

/**
 * 榜单网络请求
 */
public class RankNetManager {

	/**
	 *  获取榜单列表
	 * @param type  榜单类型
	 */
	public static Observable<HttpResult<RankListModel>> fetchRankList(String type) {
		ReqRankParam param = new ReqRankParam();
		param.type = type;
		return RequestHelper.requestObservable(param, new HttpResult<RankListModel>(RankListModel.class), (byte) 0);
	}

	@ApiPath(urlKey = "MEDUSA_REWARD_RANKLIST", builder = InkeDefaultURLBuilder.class)
	private static class ReqRankParam implements IParamEntity {
		public String type;
		public int count;
	}
}
