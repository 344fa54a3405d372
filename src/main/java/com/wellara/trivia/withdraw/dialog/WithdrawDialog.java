/*
 * Runs the withdrawal flow in one bottom dialog that stacks three views: a channel list, an Alipay
 * account form and a payment confirmation. It switches between them by changing their visibility.
 * Presenter results arrive through the View2 methods, and the account status decides the first
 * view; a cached, valid channel jumps straight to its next step. WeChat needs a binding check and,
 * when unbound, a WeChat login whose token comes back as a PageArgs event, which is received only
 * while the dialog is attached to a window. Outcomes that need a notice are handed to
 * OnDialogActionListener.
 */
package com.wellara.trivia.withdraw.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wellara.trivia.R;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.mainpage.PageArgs;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.withdraw.WithdrawContract;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;
import com.wellara.trivia.withdraw.entity.DialogModel;
import com.wellara.trivia.withdraw.event.WithdrawSuccessEvent;
import com.wellara.trivia.withdraw.model.WithdrawPrefs;
import com.wellara.trivia.withdraw.view.AlipayEditView;
import com.wellara.trivia.withdraw.view.HomeView;
import com.wellara.trivia.withdraw.view.PayConfirmView;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import de.greenrobot.event.EventBus;

public class WithdrawDialog extends CommonDialog
    implements WithdrawContract.View2
    , AlipayEditView.OnConfirmListener
    , HomeView.OnChannelListener
    , PayConfirmView.OnActionListener {

  private HomeView homeView;

  private PayConfirmView payConfirmView;

  private AlipayEditView alipayEditView;

  private FrameLayout containerView;

  /**
   * Must be set before a wechat channel is chosen, a token arrives or a withdrawal is taken, since
   * those paths call it directly.
   */
  private WithdrawContract.Presenter presenter;

  private OnDialogActionListener dialogListener;

  private Activity act;

  @Override
  public void setPresenter(WithdrawContract.Presenter presenter) {
    attachPresenter((WithdrawContract.Presenter) presenter);
  }

  public WithdrawDialog(Activity act) {
    super(act);
    this.act = act;
    setContentView(R.layout.dialog_empty);
    containerView = (FrameLayout) findViewById(R.id.container);

    Window window = getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.BOTTOM;
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      // Fixed height of 289 dp, full width, anchored to the bottom edge.
      params.height = DisplayUtil.dp2px(getContext(), 289);
      window.setAttributes(params);
      window.setWindowAnimations(R.style.dialogBottomAnim);

      this.setCanceledOnTouchOutside(true);
    }

    payConfirmView = new PayConfirmView(getContext());
    payConfirmView.setOnActionListener(this);

    homeView = new HomeView(getContext());
    homeView.setOnChannelListener(this);

    alipayEditView = new AlipayEditView(getContext());
    alipayEditView.setConfirmListener(this);

    containerView.addView(payConfirmView);
    containerView.addView(alipayEditView);
    // Child order is draw order, so homeView sits on top. The view switches below hide the others
    // with INVISIBLE so that only the chosen view shows.
    containerView.addView(homeView);
  }

  @Override
  public void showAccountStatus(AccountStatusModel accountStatusModel) {
    if (accountStatusModel != null) {
      // Only a successful response with at least one channel can pick a view and show the dialog.
      if (accountStatusModel.isSuccess() && !CollectionUtils.isEmpty(accountStatusModel.channels)) {
        boolean showHomeView = true;
        // Example: cached channel "alipay" with channels [wechat valid, alipay valid] selects
        // alipay and skips the list. If the alipay entry had is_valid false, the loop ends with no
        // match and the channel list is shown.
        for (AccountStatusModel.WithdrawChannelModel model : accountStatusModel.channels) {
          // 从缓存中是否云获取到提现方式与之前是否已绑定过 channel
          String channel = WithdrawPrefs.getInstance().getChannel();
          if (TextUtils.equals(channel, model.channel)) {
            if (model.is_valid) {
              selectChannel(model.channel);
              showHomeView = false;
              break;
            }
          }
        }
        if (showHomeView)
          showHomeView();
        // The channel list gets the data even when another view was chosen, so onChannelSwitch can
        // return to it.
        homeView.setData(accountStatusModel);

        // The dialog first appears here; WithdrawManager.show does not display it.
        if (!isShowing()) super.show();

      }
      if (!accountStatusModel.isSuccess()) {
        // Code 2004 closes this dialog and hands its title, desc and button text to the listener.
        // Without a listener, it falls back to a toast.
        if (accountStatusModel.dm_error == 2004 && dialogListener != null) {
          dialogListener.onDialogAction(new DialogModel(accountStatusModel.title, accountStatusModel.desc, accountStatusModel.button_content));
          super.dismiss();
        } else {
          ToastHelper.showText(accountStatusModel.error_msg);
        }
      }
    }
  }

  private void showHomeView() {
    alipayEditView.setVisibility(View.INVISIBLE);
    payConfirmView.setVisibility(View.INVISIBLE);
    homeView.setVisibility(View.VISIBLE);
  }

  private void selectChannel(String channel) {

    // Alipay goes to the form when no account is stored, and otherwise to the confirmation view
    // prefilled with that account. A channel other than alipay or wechat changes nothing.
    if (TextUtils.equals(channel, "alipay")) {
      homeView.setVisibility(View.INVISIBLE);
      // 支付宝需要先设置 account
      String account = WithdrawPrefs.getInstance().getAccount();
      if (TextUtils.isEmpty(account)) {
        alipayEditView.setVisibility(View.VISIBLE);
        payConfirmView.setVisibility(View.INVISIBLE);
      } else {
        payConfirmView.setAlipayInfo(WithdrawPrefs.getInstance().getAccount());
        payConfirmView.setVisibility(View.VISIBLE);
        alipayEditView.setVisibility(View.INVISIBLE);
      }
    } else if (TextUtils.equals(channel, "wechat")) {
      // 微信 需要先判断绑定状况
      presenter.loadWechatStatus();
    }
  }

  @Override
  public void showWechatStatus(BindWechatStatusModel bindWechatStatusModel) {
    // 根据微信绑定状况决定展示
    if (bindWechatStatusModel != null) {
      if (bindWechatStatusModel.isSuccess()) {
        // bind_status 0 starts a WeChat login. Its token returns through onEventMainThread, which
        // calls bindWechat, and the result lands in showBindWechatResult. Any other status goes
        // straight to the confirmation view.
        if (bindWechatStatusModel.bind_status == 0) {
          WeChatLogin.getInstance(act).login();
        } else {
          if (bindWechatStatusModel.info != null) {
            payConfirmView.setWechatInfo(bindWechatStatusModel.info);
          }
          payConfirmView.setVisibility(View.VISIBLE);
          alipayEditView.setVisibility(View.INVISIBLE);
          homeView.setVisibility(View.INVISIBLE);
        }
      } else {
        ToastHelper.showText(bindWechatStatusModel.error_msg);
      }
    }
  }

  // 微信 token 回调
  public void onEventMainThread(PageArgs pageArgs) {
    // Other PageArgs keys, or a missing extras bundle, are ignored. EventBus delivers this method
    // on the main thread because of its name.
    if (TextUtils.equals(pageArgs.key, "get_weixin_code") && pageArgs.extras != null) {
      String token = pageArgs.extras.getString("_wxapi_sendauth_resp_token");
      Log.d("WithdrawDialog", "onEventMainThread");
      presenter.bindWechat(token);
    }
  }

  @Override
  public void showBindWechatResult(BindWechatStatusModel model) {
    if (model != null) {
      // 微信绑定或直接返回 3003 code 已绑定微信，则直接到确认支付页面
      if (model.isSuccess() || model.dm_error == 3003) {
        if (model.info != null) {
          payConfirmView.setWechatInfo(model.info);
        }

        //微信绑定成功后的 toast
        ToastHelper.showText("");
      } else {
        // 绑定失败
        ToastHelper.showText(model.error_msg);
      }
      // The confirmation view is shown whether or not binding succeeded.
      payConfirmView.setVisibility(View.VISIBLE);
      alipayEditView.setVisibility(View.INVISIBLE);
      homeView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void showWithdrawResult(AccountStatusModel accountStatusModel) {
    if (accountStatusModel != null) {
      // On success, this broadcasts WithdrawSuccessEvent and stores the confirmation view's
      // channel and account in WithdrawPrefs, the store that showAccountStatus and selectChannel
      // read. It then passes the server's notice to the listener and closes the dialog.
      if (accountStatusModel.isSuccess()) {
        // 提取成功
        EventBus.getDefault().post(new WithdrawSuccessEvent());
        WithdrawPrefs.getInstance().saveChannelAccount(payConfirmView.getChannel(), payConfirmView.getAccount());
        if (dialogListener != null) {
          dialogListener.onDialogAction(new DialogModel(accountStatusModel.title, accountStatusModel.desc, accountStatusModel.button_content));
        }
        super.dismiss();
      }
      if (!accountStatusModel.isSuccess()
          //        提取失败
          ) {
        // A failure opens the notice only when title, desc and button text are all non-empty;
        // otherwise it toasts error_msg. In either case the dialog stays open.
        if (!TextUtils.isEmpty(accountStatusModel.title)
            && !TextUtils.isEmpty(accountStatusModel.desc)
            && !TextUtils.isEmpty(accountStatusModel.button_content)) {
          if (dialogListener != null) {
            dialogListener.onDialogAction(new DialogModel(accountStatusModel.title, accountStatusModel.desc, accountStatusModel.button_content));
          }
        } else {
          ToastHelper.showText(accountStatusModel.error_msg);
        }
      }
    }
  }

  @Override
  public void onChannelSelected(String channel) {
    // 选择提现方式，根据 channel 做相应的处理
    selectChannel(channel);
  }

  @Override
  public void onChannelSwitch() {
    homeView.setVisibility(View.VISIBLE);
    payConfirmView.setVisibility(View.INVISIBLE);
    alipayEditView.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onModify(String channel) {
    // 修改账号信息
    if (TextUtils.equals(channel, "alipay")) {
      // 支付宝
      payConfirmView.setAlipayInfo(WithdrawPrefs.getInstance().getAccount());
      homeView.setVisibility(View.INVISIBLE);
      alipayEditView.setVisibility(View.VISIBLE);
      payConfirmView.setVisibility(View.INVISIBLE);
    } else if (TextUtils.equals(channel, "wechat")) {
      // 微信
      WeChatLogin.getInstance(act).login();
    }
  }

  @Override
  public void onTake(String channel, CharSequence amount) {
    // Channels other than wechat and alipay submit nothing.
    if (TextUtils.equals(channel, "wechat")) {
      // 微信提现，不需要账号
      presenter.withdraw(channel, "");
    } else if (TextUtils.equals(channel, "alipay")) {
      // 支付宝提现，需要账号
      presenter.withdraw(channel, amount);
    }
  }

  @Override
  public void onConfirm(String amount) {
    // The value entered in the Alipay form is shown on the confirmation view, which then becomes
    // the visible view.
    payConfirmView.setAlipayInfo(amount);
    payConfirmView.setVisibility(View.VISIBLE);
    homeView.setVisibility(View.INVISIBLE);
    alipayEditView.setVisibility(View.INVISIBLE);
  }

  public void attachPresenter(WithdrawContract.Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * The same text and typeface go to all three views, so the amount looks the same whichever view
   * is visible.
   */
  public void applyFont(CharSequence text, Typeface typeface) {
    payConfirmView.setAmount(text, typeface);
    homeView.setAmount(text, typeface);
    alipayEditView.setAmount(text, typeface);
  }

  public void setOnDialogActionListener(OnDialogActionListener listener) {
    this.dialogListener = listener;
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onDetachedFromWindow() {
    EventBus.getDefault().unregister(this);
    Log.d("WithdrawDialog", "onDetachedFromWindow: ");
  }

  @Override
  public void onAttachedToWindow() {
    // Registering on attach and unregistering on detach means PageArgs tokens reach the dialog
    // only while it is in a window.
    EventBus.getDefault().register(this);
    Log.d("WithdrawDialog", "onAttachedToWindow: ");
  }

  public interface OnDialogActionListener {
    void onDialogAction(DialogModel model);
  }
}
