/*
 * Requests share-bonus detail data for a given type from the data source and passes it to the
 * callback view. The HTTP result only acts as a trigger: handleDetail ignores its argument and
 * hands the view whatever model.getDetail() returns at that moment.
 */
package com.wellara.trivia.share_bonus.presenter;

import com.wellara.trivia.share_bonus.ShareBonusContract;
import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BonusRelationsPresenter {

	private CompositeSubscription subscriptions = new CompositeSubscription();
	ShareBonusContract.DetailDataSource model;
	ShareBonusContract.DetailCallback view;

	public void loadShareBonusDetail(final String type){
		Subscription subscription  = model.requestDetail(type)
				  .doOnNext(new Action1<HttpResult<ShareBonusDetailEntity>>() {
					  @Override
					  public void call(HttpResult<ShareBonusDetailEntity> result) {
						  handleDetail(result);
					  }
				  })
				  .subscribe(new DefaultSubscriber("BonusRelationsPresenter getShareBonusDetail"));
		// Each request's subscription is added to the CompositeSubscription, which therefore
		// gathers every request this presenter has started.
		subscriptions.add(subscription);
	}

	private void handleDetail(HttpResult<ShareBonusDetailEntity> detailHttpResult) {
		if (view != null) {
			view.onDetailLoaded(model.getDetail());
		}
	}

}
