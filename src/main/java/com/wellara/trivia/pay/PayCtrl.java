/*
 * Declares a private parameter entity, bound through ApiPath to the PAYMENT_STATUS_NOTIFY URL key,
 * with order, result and status fields.
 */
package com.wellara.trivia.pay;

import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.param.ParamEntity;

public class PayCtrl {
  @ApiPath(urlKey = "PAYMENT_STATUS_NOTIFY",urlBuilder = InkeDefaultURLBuilder.class)
  private static class PaymentStatusParam extends ParamEntity{
    public String order;
    public String result;
    public String status;
  }
}
