/*
 * Handles "pay" deep links by opening ChargeActivity when the pname parameter is "pay". A callback
 * parameter is stored in WebActivity.method first, even when pname names another page. Links with
 * an empty or missing pname do nothing.
 */
package com.wellara.trivia.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellara.trivia.util.link.DeepLinkHandler;
import com.wellara.trivia.webkit.WebActivity;

public class PayUriHandler implements DeepLinkHandler {
  @Override
  public void handle(Activity activity, Uri data) {
    if (activity == null || data == null) {
      return;
    }

    String pname = data.getQueryParameter("pname");

    if (TextUtils.isEmpty(pname)) {
      return;
    }

    String callback = data.getQueryParameter("callback");
    if (callback != null) {
      WebActivity.method = callback;
    }

    if ("pay".equals(pname)) {
      Intent intent = new Intent(activity, ChargeActivity.class);
      activity.startActivity(intent);
    }
  }

  @Override
  public String[] getAliases() {
    return new String[0];
  }

  @Override
  public String getName() {
    return "pay";
  }
}
