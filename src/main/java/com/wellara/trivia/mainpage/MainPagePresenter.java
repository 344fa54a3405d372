/*
 * Drives the hall page: each request goes through MainPageNetManager, switches to the Android main
 * thread and reports to the View2 passed into the constructor, which that constructor also links
 * back to this presenter. Every request's subscription is added to one CompositeSubscription, and
 * call() clears it so pending requests stop reaching the view. The hall-card request also keeps
 * its own handle, so a new onSelectTab cancels the one still running. Card data is unwrapped from
 * the response, filtered on the computation scheduler, then delivered on the main thread.
 * showInviteStatus runs the invite popup dialog and uses a per-user boolean preference so each
 * popup variant is shown at most once.
 */
package com.wellara.trivia.mainpage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.wellara.trivia.mainpage.hall.adapter.HallCardAdapter;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.hall.model.HallDataModel;
import com.wellara.trivia.mainpage.hall.model.ShareBonusModel;
import com.wellara.trivia.mainpage.model.InviteBindModel;
import com.wellara.trivia.mainpage.model.InviteCodeEntity;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.preference.Preferences;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 大厅页面的 Presenter：加载大厅卡片、邀请码、邀请状态和余额，并回调给
 * {@link MainPageContract.View2}
 */
public class MainPagePresenter implements MainPageContract.Presenter {

    /**
     * Preference key prefixes; the current uid is appended, so the "already shown" flag is kept
     * per user. They also serve as the switch labels in showInviteStatus.
     */
    private static final String KEY_CARD_SHOW         = "KEY_CARD_SHOW";
    private static final String KEY_FRIEND_GROUP_SHOW = "KEY_FRIEND_GROUP_SHOW";

    /**
     * Set once in the constructor and never reassigned in this class.
     */
    private              MainPageContract.View2 view                = null;
    /**
     * Handle of the latest hall-card request, kept apart from the composite so onSelectTab can
     * cancel only that request before issuing a new one.
     */
    private              Subscription           hallSubscription    = null;
    /**
     * clear() in call() unsubscribes everything held here and empties it, while the composite
     * stays usable for later adds.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The view receives this presenter through setPresenter during construction, so the two
     * reference each other once the constructor returns.
     */
    public MainPagePresenter(MainPageContract.View2 view) {

        this.view = view;
        view.setPresenter(this);


    }


    /**
     * Teardown hook called from the fragment's onDestroy; clearing the composite also cancels the
     * current hall-card request, because that handle is added here too.
     */
    @Override
    public void call() {

        if (subscriptions != null) {
            subscriptions.clear();
        }

    }

    /**
     * Sends the invite code to the server and, on the main thread, passes the bind model to
     * view.showInviteBind; a null response or null data shows a toast instead.
     */
    @Override
    public void bindInviteCode(String code) {

        Subscription subscription = MainPageNetManager.bindInviteCode(code)
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new Subscriber<Object>() {
                                                          @Override
                                                          public void onCompleted() {

                                                          }

                                                          @Override
                                                          public void onError(Throwable e) {


                                                          }

                                                          @Override
                                                          public void onNext(Object o) {

                                                              // Stream items are untyped, so each one is cast to
                                                              // the bind response type before handling.
                                                              handleBindResult((HttpResult<InviteBindModel>) o);

                                                          }

                                                          public void handleBindResult(HttpResult<InviteBindModel> result) {

                                                              // The HttpResult success flag is not consulted here;
                                                              // showInviteBind checks the model's own isSuccess
                                                              // and bind_success fields.
                                                              if (result != null && result.getData() != null) {
                                                                  view.showInviteBind(result.getData());
                                                              } else {
                                                                  ToastHelper.showText("");
                                                              }
                                                          }
                                                      });
        // Tracked so call() can cancel the request if the page goes away before the reply arrives.
        subscriptions.add(subscription);

    }

    /**
     * @description 获取邀请码，之后读取该邀请码为渠道号
     */
    @Override
    public void loadData() {

        // Fetches the invite code; only responses that are non-null, have success set and carry
        // data pass the filter, and for those the code is stored as the user's channel. No view
        // method is called from this chain; the final DefaultSubscriber receives only a log tag.
        Subscription subscription = MainPageNetManager.getInviteCode()
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .filter(new Func1<Object, Boolean>() {
                                                          @Override
                                                          public Boolean call(Object o) {

                                                              return isValidInviteCode((HttpResult<InviteCodeEntity>) o);
                                                          }

                                                          public Boolean isValidInviteCode(HttpResult<InviteCodeEntity> result) {

                                                              // Because of this filter, saveInviteCode below never
                                                              // receives a result with null data.
                                                              return result != null && result.success && result.getData() != null;

                                                          }
                                                      })
                                                      .doOnNext(new Action1<Object>() {
                                                          @Override
                                                          public void call(Object o) {

                                                              saveInviteCode((HttpResult<InviteCodeEntity>) o);
                                                          }

                                                          // getData() is non-null here because the preceding
                                                          // filter drops every result without data.
                                                          public void saveInviteCode(HttpResult<InviteCodeEntity> result) {

                                                              // 邀请码同时作为渠道号保存
                                                              UserManager.getInstance().setChannel(result.getData().code);

                                                          }
                                                      })

                                                      .subscribe(new DefaultSubscriber("MainPagePresenter  getInviteCode"));
        subscriptions.add(subscription);
    }


    /**
     * Loads hall cards for uid and delivers the filtered list to view.showHallCards on the main
     * thread. The fragment calls it from its periodic poll and on a push message, so calls can
     * overlap; each call cancels the request that is still running.
     */
    @Override
    public void onSelectTab(int uid) {


        //在上次请求未完成之前执行新的请求，取消上次请求
        if (hallSubscription != null && !hallSubscription.isUnsubscribed()) {
            // Unsubscribing keeps the older chain from delivering its cards after the newer
            // request; the old handle remains in the composite, already unsubscribed.
            hallSubscription.unsubscribe();
            hallSubscription = null;
        }


        // 请求失败或数据为空时映射为 null
        hallSubscription = MainPageNetManager.getHallData(uid)
                                             .map(new Func1<HttpResult, HallDataModel>() {
                                                 // The raw HttpResult type lets the untyped response
                                                 // be handed to the typed helper below.
                                                 @Override
                                                 public HallDataModel call(HttpResult result) {

                                                     return extractHallData(result);

                                                 }

                                                 public HallDataModel extractHallData(HttpResult<HallDataModel> result) {

                                                     // A null response, a failed request or missing data
                                                     // all map to null, which the next step turns into a
                                                     // null list.
                                                     return result != null && result.isSuccess() && result.getData() != null ? result.getData() : null;
                                                 }
                                             })
                                             .observeOn(Schedulers.computation())
                                             .map(new Func1<HallDataModel, List<HallCardItem>>() {
                                                 @Override
                                                 public List<HallCardItem> call(HallDataModel hallDataModel) {


                                                     return toHallCards(hallDataModel);
                                                 }

                                                 // Filters the model's own content_nodes list in
                                                 // place and returns that same list, or null when the
                                                 // model is null or has no nodes. Example: nodes [A
                                                 // with a supported type, null, B with an unsupported
                                                 // type] become [A]. A list emptied by filtering is
                                                 // still returned; showHallCards ignores empty lists.
                                                 public List<HallCardItem> toHallCards(HallDataModel model) {

                                                     List<HallCardItem> content_nodes = null;
                                                     if (model != null && !CollectionUtils.isEmpty(model.content_nodes)) {

                                                         content_nodes = model.content_nodes;

                                                         // Removal goes through the iterator so elements can
                                                         // be dropped during the traversal.
                                                         Iterator<HallCardItem> iterator = content_nodes.iterator();


                                                         // 去掉空项和不支持的卡片类型
                                                         while (iterator.hasNext()) {

                                                             HallCardItem item = iterator.next();

                                                             // Only items whose node_type is in
                                                             // HallCardAdapter.nodeTypes are kept; null items are
                                                             // removed as well.
                                                             if (item == null || !HallCardAdapter.nodeTypes.contains(item.node_type)) {
                                                                 iterator.remove();
                                                             }
                                                         }
                                                     }
                                                     return content_nodes;
                                                 }
                                             })
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .doOnNext(new Action1<List<HallCardItem>>() {
                                                 @Override
                                                 public void call(List<HallCardItem> hallCardItems) {

                                                     deliverCards(hallCardItems);

                                                 }

                                                 // Runs on the main thread because of the preceding
                                                 // observeOn. A null list is passed on unchanged, and
                                                 // showHallCards returns early for it.
                                                 public void deliverCards(List<HallCardItem> list) {


                                                     if (view != null) {
                                                         view.showHallCards(list);
                                                     }

                                                 }
                                             })
                                             .subscribe(new DefaultSubscriber("MainPagePresenter-->reqHallData"));
        // Also added to the composite so call() cancels it along with the other requests.
        subscriptions.add(hallSubscription);

    }


    /**
     * @description 加载邀请状态并回调给页面
     */
    @Override
    public void onCopyInviteCode() {

        // Fetches the invite status and passes it to view.showInviteStatus on the main thread; a
        // missing response or missing data is passed as null, which the view ignores.
        Subscription subscription = MainPageNetManager.getInviteStatus()
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribe(new Subscriber<Object>() {
                                                          @Override
                                                          public void onCompleted() {

                                                          }

                                                          @Override
                                                          public void onError(Throwable e) {

                                                          }

                                                          @Override
                                                          public void onNext(Object o) {

                                                              handleInviteStatus((HttpResult<InviteStatusModel>) o);
                                                          }

                                                          public void handleInviteStatus(HttpResult<InviteStatusModel> result) {

                                                              // The HttpResult success flag is not checked; the
                                                              // view's showInviteStatus tests the model's own
                                                              // isSuccess.
                                                              if (result != null && result.getData() != null) {
                                                                  if (view != null) {
                                                                      view.showInviteStatus(result.getData());
                                                                  }
                                                              } else if (view != null) {

                                                                  view.showInviteStatus(null);

                                                              }

                                                          }
                                                      });
        subscriptions.add(subscription);
    }


    /**
     * has_sub equal to 1 selects the friend-group tip with sub_pop; any other value selects the
     * revive-card dialog with pop_info. The dialog is shown only when the chosen pop info is
     * present and the per-user flag for that variant is still false. Example: has_sub 0 for uid 42
     * reads the flag "KEY_CARD_SHOW42"; after the first show, later calls build the dialog but do
     * not show it.
     */
    @Override
    public void showInviteStatus(@NonNull Context context, @NonNull InviteStatusModel model) {

        FirstGainTipDialog dialog = new FirstGainTipDialog(context);

        InviteStatusModel.PopInfo popInfo = null;
        String showKey = model.has_sub == 1 ? KEY_FRIEND_GROUP_SHOW : KEY_CARD_SHOW;

        // The switch compares Strings with equals, and its two cases cover both values showKey can
        // take.
        switch (showKey) {

            case KEY_CARD_SHOW:
                dialog.showReviveCard();
                popInfo = model.pop_info;
                break;
            case KEY_FRIEND_GROUP_SHOW:
                dialog.showFriendGroupTip();
                popInfo = model.sub_pop;
                break;
        }


        if (popInfo != null) {

            dialog.bindPopInfo(popInfo);

            // The key is the prefix followed by the uid; the default of false means a popup never
            // shown before is displayed.
            Preferences.BooleanPreference flag = Preferences.booleanPreference(showKey + UserManager.getInstance().getUid(), false);
            //展示过，不再显示

            if (!flag.get()) {

                dialog.show();
                // Marked only after show(), so the same variant is not shown to this user again.
                flag.set(true);
            }
        }
    }


    /**
     * Fetches the balance for uid. On success the view shows it; otherwise the view is told to
     * show a null share bonus. All handling happens in doOnNext on the main thread, and the
     * subscriber receives only a log tag.
     */
    @Override
    public void onRefresh(int uid) {

        Subscription subscription = MainPageNetManager.getBalance(uid)
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .doOnNext(new Action1<Object>() {
                                                          @Override
                                                          public void call(Object o) {

                                                              handleBalance((HttpResult<BalanceModel>) o);
                                                          }

                                                          public void handleBalance(HttpResult<BalanceModel> result) {

                                                              if (view != null) {


                                                                  if (result != null && result.isSuccess() && result.getData() != null) {

                                                                      view.showBalance(result.getData());
                                                                  } else {//如果金额接口失败，尝试去显示分红

                                                                      // Passing null makes showShareBonus clear its cached
                                                                      // bonus and skip formatting.
                                                                      view.showShareBonus(null);
                                                                  }
                                                              }

                                                          }
                                                      })
                                                      .subscribe(new DefaultSubscriber("MainPagePresenter-->reqBalance"));
        subscriptions.add(subscription);
    }
}
