/*
 * Drives the diamond-package purchase screen. It shows the user's balance, a grid of payment
 * packages and a choice between WeChat and Alipay, and passes the chosen package and channel to
 * PayPresenter to create an order. The presenter reports back through PayContract.ViewCallback to
 * fill in the balance and packages and to stop the loading indicators. The activity registers on
 * the EventBus in initPresenter and unregisters in onDestroy; an OrderParams event reloads the
 * balance. Every onResume reloads both balance and packages, and each package response applies the
 * server's default package and channel.
 */
package com.wellara.trivia.pay;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.pay.Presenter.PayPresenter;
import com.wellara.trivia.pay.Presenter.PayPresenterImpl;
import com.wellara.trivia.pay.View.GridViewShowAll;
import com.wellara.trivia.pay.View.PayChannelView;
import com.wellara.trivia.pay.adapter.ChargeInfosAdapter;
import com.wellara.trivia.pay.model.PaymentInfo;
import com.wellara.trivia.pay.model.PaymentInfoListModel;
import com.wellara.trivia.pay.model.PaymentMoreShowModel;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.pay.util.PaymentIndexFinder;
import com.wellara.trivia.util.TextSpanUtils;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class ChargeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PayContract.ViewCallback {

  /**
   * Created in initPresenter after the views exist, so the ViewCallback methods can use the fields
   * set in initViews.
   */
  private PayPresenter presenter;
  private ChargeInfosAdapter chargeInfosAdapter;

  /**
   * The single list object given to the adapter in initViews. notifyDataChanged refills it in
   * place, so the adapter sees new data without another setData call.
   */
  private ArrayList<PaymentInfo> paymentInfos = new ArrayList<>();

  private ImageButton backButton;

  /**
   * statusView and loadingView end up pointing to the same PayLoadingView, because
   * createLoadingView stores it in loadingView and also returns it.
   */
  private PayLoadingView statusView = null;
  /**
   * Modal dialog shown while an order is being created; stopLoadingPay dismisses it.
   */
  private LoadingDialog loadingDialog = null;
  private GridViewShowAll chargeGrid;
  private PayLoadingView loadingView;

  private LinearLayout payChannelContainer = null;
  private TextView balanceText;

  private Button confirmButton;

  public static final String USER_CHARGE_KNOWN_URL = "https://h5.charge-site.example/hybird/game/charge.html";

  private TextView chargeAgreementText;

  private ScrollView scrollView = null;

  /**
   * Holds one of the two constants below. Only selectChannel sets it, and only the confirm button
   * reads it.
   */
  private String payMethod = PAY_METHOD_WEIXIN;
  private static final String PAY_METHOD_WEIXIN = "weixin";
  private static final String PAY_METHOD_ALIPAY = "alipay";

  private String pendingPayment = null;

  private com.google.gson.Gson gson = null;

  /**
   * Set to true when an OrderParams event arrives.
   */
  private boolean paymentSucceeded = false;

  /**
   * initViews must run before initPresenter, because the presenter is handed this activity as its
   * view and the callbacks use fields set in initViews.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_charge);
    StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color));
    initViews();
    initPresenter();
  }

  /**
   * Ends by building the channel rows through initPayChannels, which selects WeChat before any
   * server default is known.
   */
  private void initViews() {
    Typeface dinBold = TypefaceCache.getInstance().getDinBoldTypeface(getAssets());

    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.container);
    // Inflates the loading layout into the container and keeps it as statusView.
    statusView = createLoadingView(viewGroup);

    loadingDialog = new LoadingDialog(this);

    backButton = (ImageButton) findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          finish();
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    });

    balanceText = (TextView) findViewById(R.id.txt_balance);
    balanceText.setTypeface(dinBold);

    scrollView = (ScrollView) findViewById(R.id.scroll_account_change);
    scrollView.smoothScrollTo(0, 20);
    chargeGrid = (GridViewShowAll) findViewById(R.id.gridview_chargeinfos);
    chargeGrid.setOnItemClickListener(this);
    chargeInfosAdapter = new ChargeInfosAdapter(this);
    chargeGrid.setAdapter(chargeInfosAdapter);
    // The adapter gets the shared list while it is still empty; later responses refill this same
    // list.
    chargeInfosAdapter.setData(paymentInfos);

    chargeAgreementText = (TextView) findViewById(R.id.tv_user_know_account_charge);
    TextSpanUtils.setStyledText(chargeAgreementText,
            ContextUtils.getString(R.string.user_known_account_charge), 5, 13,
            getResources().getColor(R.color.charge_color_01),
            false, 0);

    chargeAgreementText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WebKitParam webKitParam = new WebKitParam();
        webKitParam.setUrl("用户充值协议");
        webKitParam.setToken(USER_CHARGE_KNOWN_URL);
        WebActivity.openLink(ChargeActivity.this, webKitParam, false);
      }
    });

    confirmButton = (Button) findViewById(R.id.btn_charge_confirm);
    confirmButton.setOnClickListener(this);

    initPayChannels();
  }


  private void initPresenter() {
    presenter = new PayPresenterImpl(this);
    presenter.setView(this);
    EventBus.getDefault().register(this);
  }


  private PayLoadingView createLoadingView(ViewGroup viewGroup) {
    loadingView = new PayLoadingView(this, viewGroup, loadingCallback);
    return loadingView;
  }


  private LoadingCallback loadingCallback = new LoadingCallback() {
  };

  PayChannelView weChatChannel = null, aliPayChannel = null;

  /**
   * Builds the WeChat and Alipay rows with a divider between them, one pixel high and matching the
   * parent's width (-1 is MATCH_PARENT). Tapping a row calls selectChannel with 2 for WeChat or 1
   * for Alipay.
   */
  private void initPayChannels() {
    PaymentMoreShowModel weChatModel = new PaymentMoreShowModel();
    weChatModel.title = ContextUtils.getString(R.string.charge_view_wechat_pay);
    weChatModel.content = "";
    weChatModel.drawable_icon = R.drawable.charge_view_wechat_icon;

    PaymentMoreShowModel aliPayModel = new PaymentMoreShowModel();
    aliPayModel.title = ContextUtils.getString(R.string.charge_view_ali_pay);
    aliPayModel.content = "";
    aliPayModel.drawable_icon = R.drawable.charge_view_alipay_icon;

    weChatChannel = new PayChannelView(this, weChatModel, false);
    aliPayChannel = new PayChannelView(this, aliPayModel, true);

    View separator = new View(this);
    separator.setBackgroundColor(getResources().getColor(R.color.charge_color_03));
    separator.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, 1));

    payChannelContainer = (LinearLayout) findViewById(R.id.charge_view_pay_container);
    payChannelContainer.addView(weChatChannel);
    payChannelContainer.addView(separator);
    payChannelContainer.addView(aliPayChannel);

    weChatChannel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectChannel(2);
      }
    });

    aliPayChannel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectChannel(1);
      }
    });

    // WeChat is selected first; setDiamondPackage may later replace it with the server's default
    // channel.
    selectChannel(2);
  }


  @Override
  public void onResume() {
    super.onResume();
    if (presenter != null) {
      presenter.loadUserAccount();
      presenter.loadDiamondPackages();
    }

  }


  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (presenter != null) {
      presenter.clearSubscriptions();
    }

  }

  /**
   * EventBus calls this on the main thread for each OrderParams posted, such as the one
   * AliPayHandler sends on status 9000. It reloads the balance so the charge shows up.
   */
  public void onEventMainThread(OrderParams params) {
    if (presenter == null) {
    }

    paymentSucceeded = true;

    presenter.loadUserAccount();

    LogUtils.info(true,
            "charge收到支付成功，刷新账户余额等",
            new Object[0]);
  }


  /**
   * Shows the loading overlay and reloads only the packages; the balance is not requested here.
   */
  public void refresh() {
    statusView.showLoading();
    if (presenter != null) {
      presenter.loadDiamondPackages();
    }

  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.gridview_chargeinfos:
        PaymentInfo paymentInfo = chargeInfosAdapter.getItem(position);
        chargeInfosAdapter.setSelectedPosition(position);
        chargeInfosAdapter.notifyDataSetChanged();

        if (paymentInfo == null) {
          ToastHelper.showText(ContextUtils.getString(R.string.charge_empty_data));
        }
        break;
    }

  }

  /**
   * Returns without action when nothing is selected (a negative position) or the selected item is
   * null. Otherwise it shows the loading dialog, then asks the presenter for a WeChat order with
   * empty extension fields or for an Alipay order, keyed by the package id. A channel matching
   * neither constant leaves the dialog showing with no request.
   */
  private void payByChannel(String channel) {
    if (chargeInfosAdapter == null ||
            channel == null) {
      return;
    }
    int selectedIndex = chargeInfosAdapter.getSelectedPosition();

    if (selectedIndex >= 0) {
      PaymentInfo altcoinInfo = chargeInfosAdapter.getItem(selectedIndex);

      if (altcoinInfo != null) {
        // The isShowing check stops repeated taps from showing the dialog again while an order is
        // pending.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
          loadingDialog.show();
        }
        if (channel.equals(PAY_METHOD_WEIXIN)) {
          presenter.createWxOrder(altcoinInfo.id, "weixin", "", "");
        } else if (channel.equals(PAY_METHOD_ALIPAY)) {
          presenter.createAliPayOrder(altcoinInfo.id, "alipay");
        }
      }
    }
  }


  @Override
  public void stopLoadingDiamondPackage() {
    statusView.hideLoading();
  }


  @Override
  public void stopLoadingPay() {
    try {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public void setUserAccount(BalanceModel userAccountModel) {
    if (userAccountModel != null) {
      DecimalFormat fmt = new DecimalFormat("###################.###########");
      String curBalanceString = fmt.format(userAccountModel.zscoin);
      balanceText.setText(curBalanceString);
    }
  }


  @Override
  public void setDiamondPackage(PaymentInfoListModel altcoinPackages) {
    setFirstDiamondDefault(altcoinPackages);

    selectChannel(altcoinPackages.defalut_channel);

    notifyDataChanged(altcoinPackages);

  }

  private void setFirstDiamondDefault(PaymentInfoListModel altcoinPackages) {
    if (chargeInfosAdapter == null) {
      LogUtils.error("setFirstDiamondDefault-->chargeInfosAdapter ==null");
      return;
    }

    // The index is a position in altcoinPackages.payments. notifyDataChanged copies that list into
    // paymentInfos in the same order, so the index matches the adapter position.
    int defaultIndex = PaymentIndexFinder.findIndexById(altcoinPackages.payments, altcoinPackages.defalut_id);
    chargeInfosAdapter.setSelectedPosition(defaultIndex);
  }

  private void notifyDataChanged(PaymentInfoListModel altcoinPackages) {
    if (paymentInfos == null || chargeInfosAdapter == null) {
      LogUtils.error("notifyDataChanged-->mPaymentInfos 或者 chargeInfosAdapter==null");
      return;
    }

    // Cleared and refilled in place because the adapter holds this same list object.
    paymentInfos.clear();
    paymentInfos.addAll(altcoinPackages.payments);

    chargeInfosAdapter.notifyDataSetChanged();
  }


  @Override
  public void showRetryAfterNetRequestFail() {
    statusView.showNoContent();
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_charge_confirm:
        payByChannel(payMethod);
        break;

    }
  }

  /**
   * 1 picks Alipay and 2 picks WeChat. Any other value, including an unknown server default, also
   * picks WeChat. payMethod and the checked state of both rows are always updated together.
   */
  private void selectChannel(int type) {

    switch (type) {
      case 1:
        payMethod = "alipay";
        weChatChannel.setChoice(false);
        aliPayChannel.setChoice(true);
        break;
      case 2:
        payMethod = "weixin";
        weChatChannel.setChoice(true);
        aliPayChannel.setChoice(false);
        break;
      default:
        payMethod = "weixin";
        weChatChannel.setChoice(true);
        aliPayChannel.setChoice(false);
        break;
    }
  }
}
