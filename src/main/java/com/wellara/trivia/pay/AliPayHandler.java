/*
 * Turns the raw Alipay result string, delivered in a message with what == 1, into user feedback.
 * Status "9000" shows a success toast and posts an OrderParams event tagged "ali" carrying the
 * static order number. Known failure codes each map to their own toast message. An exception while
 * handling the result shows a generic system-error toast. The handler is built without an explicit
 * looper, so it is bound to the looper of the thread that constructs it.
 */
package com.wellara.trivia.pay;

import android.os.Handler;
import android.os.Message;

import com.wellara.trivia.R;
import com.wellara.trivia.pay.model.AliPayResult;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.toast.CommonToast;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import de.greenrobot.event.EventBus;

public class AliPayHandler extends Handler {

  /**
   * Read when the success event is built, so it must be assigned before the Alipay result arrives;
   * otherwise the event carries whatever value it last held, null at first.
   */
  public static String orderNo;

  @Override
  public void handleMessage(Message msg) {
    try {
      switch (msg.what) {
        // Only what == 1 is handled, with the result string in obj; other codes reach only the
        // super call.
        case 1:
          try {
            AliPayResult payResult = new AliPayResult((String) msg.obj);
            String tradeStatus = payResult.getResultStatus();
            // A null status makes equals throw, and the inner catch turns that into the
            // system-error toast.
            if (tradeStatus.equals("9000")) {
              CommonToast.show(ContextUtils.getString(R.string.charge_success));
              // 通知支付成功
              OrderParams orderEvent = new OrderParams();
              orderEvent.notifyUrl = "ali";
              orderEvent.orderNo = orderNo;
              EventBus.getDefault().post(orderEvent);
              LogUtils.info(true, "charge支付宝 支付支付成功", new Object[0]);
            } else {
              LogUtils.info(true, "charge支付宝 支付支付失败tradeStatus:" + tradeStatus, new Object[0]);
              // Each break leaves the switch after one toast. A status that matches none of these
              // codes, for example "5000", produces only the log line above.
              if ("4000".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_alipay_pay_failure));
                break;
              }

              if ("4001".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_data_format_err));
                break;
              }

              if ("4003".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_useraccount_freezed));
                break;
              }

              if ("4004".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_user_unbinded));
                break;
              }

              if ("4005".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_user_notbind_binderr));
                break;
              }

              if ("4006".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_order_pay_failure));
                break;
              }

              if ("4010".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_rebind_account));
                break;
              }

              if ("6000".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_alipay_service_updating));
                break;
              }

              if ("6001".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_user_cancel_pay));
                break;
              }

              // 6002 shows the same message resource as 6001.
              if ("6002".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_user_cancel_pay));
                break;
              }

              if ("8000".equals(tradeStatus)) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_alipay_confirming));
                break;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            CommonToast.show(ContextUtils.getString(R.string.charge_system_err));
          }
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after every message, including failed ones, because both catches swallow their
    // exceptions.
    super.handleMessage(msg);
  }
}
