/*
 * Declares the contract between the withdrawal dialog and its presenter: the presenter loads
 * account and WeChat binding status, binds WeChat and submits withdrawals, and the view renders
 * each result.
 */
package com.wellara.trivia.withdraw;

import com.wellara.trivia.base.BaseView;
import com.wellara.trivia.base.Callback;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;

public interface WithdrawContract {

  interface Presenter extends Callback {

    void loadAccountStatus();

    void loadWechatStatus();

    void bindWechat(String token);

    /**
     * WithdrawDialog passes an empty second argument for wechat and its confirm view's value for
     * alipay.
     */
    void withdraw(String channel, CharSequence amount);

  }

  interface View2 extends BaseView<Presenter> {

    void showAccountStatus(AccountStatusModel accountStatusModel);

    void showWechatStatus(BindWechatStatusModel bindWechatStatusModel);

    void showWithdrawResult(AccountStatusModel accountStatusModel);

    void showBindWechatResult(BindWechatStatusModel model);

  }
}
