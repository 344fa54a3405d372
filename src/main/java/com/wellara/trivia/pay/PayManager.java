/*
 * Lazily created singleton that runs an Alipay PayTask on a new background thread. It hands the
 * result string to an AliPayHandler as a message with what == 1. The handler is a field created
 * along with the singleton, so it uses the looper of the thread that first calls getInstance.
 */
package com.wellara.trivia.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class PayManager {
  private static PayManager instance = null;

  public static PayManager getInstance() {
    if (instance == null) {
      synchronized (PayManager.class) {
        if (instance == null) {
          instance = new PayManager();
        }
      }
    }

    return instance;
  }

  // 支付宝
  private AliPayHandler handler = new AliPayHandler();

  /**
   * 支付宝支付，结果交给 handler 处理
   */
  public void payWithAlipay(final String payInfo, final Context context) {
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        if (context == null) {
          return;
        }
        // PayTask needs an Activity. A null or non-Activity context returns silently, so no
        // message is sent and the handler never reports a result.
        if (!(context instanceof Activity)) {
          return;
        }
        Activity activity = (Activity) context;
        PayTask alipay = new PayTask(activity);
        String result = alipay.pay(payInfo, true);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

}
