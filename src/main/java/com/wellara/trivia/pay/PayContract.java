/*
 * Defines the callbacks the payment presenter uses to update the charge screen: balance and
 * package data, the two loading indicators, and the failed-request retry state.
 */
package com.wellara.trivia.pay;

import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.pay.model.PaymentInfoListModel;

public interface PayContract {

  public interface ViewCallback{
    public void stopLoadingDiamondPackage();

    public void stopLoadingPay();

    public void setUserAccount(BalanceModel balance);

    public void setDiamondPackage(PaymentInfoListModel list);

    public void showRetryAfterNetRequestFail();
  }
}
