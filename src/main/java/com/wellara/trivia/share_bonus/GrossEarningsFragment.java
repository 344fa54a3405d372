/*
 * Shows the user's total and withdrawable earnings from the IncomeEntity handed over by
 * newInstance, and opens the withdraw flow. refreshViews formats each amount once the views are
 * bound. A click on the withdraw button needs a network; it creates a WithdrawManager on first use
 * and refreshes it on each click. The fragment stays registered on EventBus from onCreate to
 * onDestroy, so a WithdrawSuccessEvent zeroes the withdrawable amount on screen.
 */
package com.wellara.trivia.share_bonus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.withdraw.WithdrawManager;
import com.wellara.trivia.withdraw.event.WithdrawSuccessEvent;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * @Description 收益汇总界面
 */
public class GrossEarningsFragment extends Fragment implements View.OnClickListener {
    public static String withdrawPhoneKey = "KEY_WITH_DRAW_PHONE";
    /**
     * Created on the first withdraw click and kept, so later clicks reuse it.
     */
    public WithdrawManager withdrawHelper;
    private ImageView backButton;
    private IncomeEntity income;
    private TextView allBonusView;//现有总收益
    private TextView pickUpBonusView;//可提取的金额
    private LinearLayout pickUpButton;

    private TextView shareView;//分享获得奖励
    private TextView bySelfView;

    //奖励介绍
    private LinearLayout byMjLayout = null;
    private LinearLayout byDdzLayout = null;
    private TextView byMjView = null;
    private TextView byDdzView = null;

    /**
     * Hands income over through a field set on the new instance, not through fragment arguments.
     */
    public static GrossEarningsFragment newInstance(IncomeEntity income) {
        GrossEarningsFragment frag = new GrossEarningsFragment();
        frag.setIncome(income);
        return frag;
    }


    private void setIncome(IncomeEntity income) {
        this.income = income;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so withdraw events reach the fragment
        // across view recreation; EventBus finds onEventMainThread by its name.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gross_earnings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getContext() is non-null here because the view exists only while the fragment is
        // attached.
        Typeface dinBoldTypeface = TypefaceCache.getInstance().getDinBoldTypeface(getContext().getAssets());

        //关闭按钮
        backButton = (ImageView) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        //总收益
        allBonusView = (TextView) view.findViewById(R.id.all_bonus);
        allBonusView.setTypeface(dinBoldTypeface);
        //可提现的金额
        pickUpBonusView = (TextView) view.findViewById(R.id.pick_up_bonus);
        pickUpBonusView.setTypeface(dinBoldTypeface);
        //提现的按钮
        pickUpButton = (LinearLayout) view.findViewById(R.id.pick_up_btn);
        pickUpButton.setOnClickListener(this);

        // Runs after the views are bound, since refreshViews writes only to views that are not
        // null.
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (!ViewClickUtils.isValidClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.pick_up_btn://提现点击
                // Without a network only a toast is shown and no withdraw helper is made.
                if (Network.isNetworkAvailable(getContext())) {
                    if (withdrawHelper == null) {
                        withdrawHelper = new WithdrawManager();
                        // show gets the withdrawable text as displayed, such as "12.50" or "0",
                        // not the raw number; it runs only on the first click, while refresh runs
                        // on every click.
                        withdrawHelper.show(getActivity(), pickUpBonusView.getText());
                    }
                    withdrawHelper.refresh();
                } else {
                    ToastHelper.showText(ContextUtils.getString(R.string.network_no_avaliable_check));
                }
                break;
            case R.id.back_btn://关闭
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    public void refreshViews() {
        // Null income leaves every view as laid out; each view is also checked for null since some
        // may not be bound.
        if (income != null) {
            if (allBonusView != null) {
                // Zero or below shows a bare "0"; above zero uses two decimals, so 12.5 shows
                // "12.50".
                if (income.total <= 0) {
                    allBonusView.setText("0");
                } else {
                    allBonusView.setText(new DecimalFormat("0.00").format(income.total));
                }
            }
            if (pickUpBonusView != null) {
                if (income.remain <= 0) {
                    pickUpBonusView.setText("0");
                } else {
                    pickUpBonusView.setText(new DecimalFormat("0.00").format(income.remain));
                }
            }
            if (pickUpButton != null) {
                // Zero or less disables the button and dims it to 30% opacity; a positive amount
                // leaves its state untouched.
                if (income.remain <= 0) {
                    pickUpButton.setEnabled(false);
                    pickUpButton.setAlpha(0.3f);
                }
            }

            if (shareView != null) {
                if (income.share <= 0) {
                    shareView.setText("0");
                } else {
                    shareView.setText(new DecimalFormat("0.00").format(income.share));
                }
            }
            if (bySelfView != null) {
                if (income.by_self <= 0) {
                    bySelfView.setText("0");
                } else {
                    bySelfView.setText(new DecimalFormat("0.00").format(income.by_self));
                }
            }
            if (byMjLayout != null && byMjView != null) {
                // Null or empty text hides the whole row; otherwise the row is shown with that
                // text.
                if (TextUtils.isEmpty(income.by_mj)) {
                    byMjLayout.setVisibility(View.GONE);
                } else {
                    byMjLayout.setVisibility(View.VISIBLE);
                    byMjView.setText(income.by_mj);
                }
            }
            if (byDdzLayout != null && byDdzView != null) {
                if (TextUtils.isEmpty(income.by_ddz)) {
                    byDdzLayout.setVisibility(View.GONE);
                } else {
                    byDdzLayout.setVisibility(View.VISIBLE);
                    byDdzView.setText(income.by_ddz);
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread after a withdraw succeeds; only the withdrawable text
     * becomes "0", while the total and the button are left as they are.
     */
    public void onEventMainThread(WithdrawSuccessEvent withSucEvent) {
        if (pickUpBonusView != null) {
            pickUpBonusView.setText("0");
        }
    }

}
