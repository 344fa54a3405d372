/*
 * Hosts the ranking page. It builds a RankPresenter on itself and, if the network is available,
 * asks it for data. Results are passed on to the WeekRankFragment declared in its layout. When
 * there is no network, nothing is requested and only a toast is shown.
 */
package com.wellara.trivia.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.rank.entity.RankListModel;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;

public class RankActivity extends BaseActivity implements RankContract.View2{
    private WeekRankFragment weekRankFragment;
    /**
     * Created with this while the field is being set up, before onCreate; setPresenter can replace
     * it later.
     */
    private RankContract.Presenter presenter = new RankPresenter(this);
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initViews();
        // The request is made only after initViews, so weekRankFragment is already found when the
        // result is delivered.
        if(Network.isNetworkAvailable(this)) {
            presenter.loadData();
        }else{
            ToastHelper.showText(ContextUtils.getString(R.string.network_no_avaliable_check));
        }
    }

    private void initViews() {
        findViewById(R.id.btn_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_page_title)).setText("排行榜");
        // The fragment is looked up by its layout id, so this must run after setContentView has
        // inflated activity_rank.
        weekRankFragment = (WeekRankFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_week);
    }

    @Override
    public void onGetWeekRank(RankListModel rankListModel) {
        // Results are simply forwarded; the fragment decides whether to show the list or the empty
        // view.
        weekRankFragment.showRank(rankListModel);
    }

    @Override
    public void onGetWeekRankFail(String msg) {

    }

    /**
     * Not part of RankContract.View2, so nothing here calls it through the contract.
     */
    public void onGetAllRank(RankListModel rankListModel) {

    }

    public void onGetAllRankFail(String msg) {

    }

    @Override
    public void setPresenter(RankContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
