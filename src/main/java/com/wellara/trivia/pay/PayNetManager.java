/*
 * Builds parameter objects for the payment endpoints and returns Rx Observables from
 * RequestHelper: one for creating a WeChat order, one for creating a general order, and one for
 * fetching the package list. Each endpoint URL comes from the ApiPath key on its private parameter
 * class, and all three requests send channel 0.
 */
package com.wellara.trivia.pay;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.pay.model.PaymentCreateModel;
import com.wellara.trivia.pay.model.PaymentInfoListModel;
import com.wellara.trivia.pay.model.WxPaymentCreateModel;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import rx.Observable;

public class PayNetManager {
  /**
   * Uses the same create endpoint as createPayment, adds wx_sign "1" and the two extension fields,
   * and parses the response into WxPaymentCreateModel.
   */
  public static Observable<HttpResult<WxPaymentCreateModel>> createWxPayment(int charge_id, String manner, String extend_act, String extend_data) {
    PaymentCreateParam request = new PaymentCreateParam();
    request.channel = 0;
    request.charge_id = charge_id;
    request.manner = manner;
    request.wx_sign = "1";
    request.extend_act = extend_act;
    request.extend_data = extend_data;

    return RequestHelper.requestAsync(request, new HttpResult<WxPaymentCreateModel>(WxPaymentCreateModel.class), null, (byte)0);
  }

  public static Observable<HttpResult<PaymentCreateModel>> createPayment(int charge_id, String manner) {
    PaymentCreateParam request = new PaymentCreateParam();
    request.channel = 0;
    request.charge_id = charge_id;
    request.manner = manner;

    return RequestHelper.requestAsync(request, new HttpResult<PaymentCreateModel>(PaymentCreateModel.class), null, (byte)0);
  }

  /**
   * Unlike the create calls, this uses requestWithCallback with a raw HttpResult, and sends
   * channel as the string "0" rather than an int.
   */
  public static Observable<HttpResult<PaymentInfoListModel>> fetchPaymentInfos() {
    PaymentInfoParam request = new PaymentInfoParam();
    request.channel = "0";

    return RequestHelper.requestWithCallback(request, new HttpResult(PaymentInfoListModel.class), null, (byte) 0);
  }

  @ApiPath(urlKey = "MEDUSA_PAY_INFO", urlBuilder = InkeDefaultURLBuilder.class)
  private static class PaymentInfoParam extends ParamEntity {
    public String channel;
  }

  @ApiPath(urlKey = "MEDUSA_PAY_CREATE", urlBuilder = InkeDefaultURLBuilder.class)
  private static class PaymentCreateParam extends ParamEntity {
    public int channel;
    public int charge_id;
    public String manner;
    public String wx_sign;
    public String extend_act;
    public String extend_data;
  }

  @ApiPath(urlKey = "USER_STATISTIC_INFO", urlBuilder = InkeDefaultURLBuilder.class)
  private static class UserStatusInfoRequestParams extends ParamEntity {
  }
}
