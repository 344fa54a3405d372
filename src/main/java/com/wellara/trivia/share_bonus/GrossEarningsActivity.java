/*
 * Hosts the total-earnings screen: it reads an IncomeEntity from the "income" extra, attaches one
 * GrossEarningsFragment built with it, and posts an OrderStub on EventBus when the page closes by
 * finish or back press.
 */
package com.wellara.trivia.share_bonus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.pay.order.OrderStub;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

import de.greenrobot.event.EventBus;

/**
 * @Description 总收益页面
 */
public class GrossEarningsActivity extends BaseActivity {
    private GrossEarningsFragment grossEarningsFragment;
    private IncomeEntity income;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gross_earnings);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color));
        if (getIntent() != null) {
            // When the extra is absent, income stays null and the fragment then leaves its amounts
            // as laid out.
            income = getIntent().getParcelableExtra("income");
        }
        initFragment();
    }

    public void initFragment() {
        // Looks first for a fragment the FragmentManager restored after recreation, so a second
        // copy is not added over it.
        if (grossEarningsFragment == null) {
            grossEarningsFragment = (GrossEarningsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);
        }
        if (grossEarningsFragment == null) {
            grossEarningsFragment = GrossEarningsFragment.newInstance(income);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.frame_content, grossEarningsFragment);
            // Allows the commit after state is saved instead of throwing; the add may then be lost
            // if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        EventBus.getDefault().post(new OrderStub());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new OrderStub());
        super.onBackPressed();
    }
}
