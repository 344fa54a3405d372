/*
 * Runs the ranking request, moves delivery to the Android main thread and reports the outcome
 * through the caller's LoginCallback. The returned Subscription lets the caller unsubscribe.
 */
package com.wellara.trivia.rank.service;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.rank.entity.RankListModel;
import com.wellara.trivia.rank.manager.RankNetManager;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 榜单数据请求
 */
public class RankListFetcherImpl implements RankListFetcher {

	/**
	 * 请求榜单数据
	 *
	 * @param type     榜单类型
	 * @param callback 回调
	 */
	@Override
	public Subscription fetchRankList(String type, final LoginCallback<RankListModel> callback) {
		return RankNetManager.fetchRankList(type).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Transport errors report the generic localized network error string, not
						// the exception message.
						callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
					}

					@Override
					public void onNext(Object o) {
						// The raw Subscriber receives untyped values, so each emission is cast
						// back to the HttpResult type the request was built with.
						HttpResult<RankListModel> httpResult = (HttpResult<RankListModel>) o;
						handleResult(httpResult);
					}

					public void handleResult(HttpResult<RankListModel> result) {
						if (result != null) {
							// Success needs both the success flag and non-null data; a successful
							// reply with null data still goes to onFail with the server's error
							// message.
							final boolean isDataLoaded = result.isSuccess() && result.getData() != null;
							if (isDataLoaded) {
								callback.onSuccess(result.getData());
							} else {
								callback.onFail(result.getErrorMsg());
							}
						} else {
							callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
						}
					}
				});
	}
}
