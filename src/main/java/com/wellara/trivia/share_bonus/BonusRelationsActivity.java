/*
 * Shows the share-bonus detail screen. The entity from the launching intent goes to the presenter,
 * the presenter is attached with this activity as its view, and the presenter's state picks either
 * the relation list or the no-gain panel. Later detail arrives through showDetail, which rebinds
 * the header, list adapter and intro panel and works out the state again. The invite button opens
 * the share screen, and onDestroy releases the shared ShareManager instance and clears held
 * subscriptions.
 */
package com.wellara.trivia.share_bonus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.react.activity.ShareNormalReactActivity;
import com.wellara.trivia.share_bonus.adapter.BonusRelationAdapter;
import com.wellara.trivia.share_bonus.entity.ShareBonusDetailEntity;
import com.wellara.trivia.share_bonus.presenter.BonusRelationsPresenterImpl;
import com.wellara.trivia.share_bonus.view.BonusNoneGainView;
import com.wellara.trivia.share_bonus.view.ShareBonusHeader;
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;

import rx.subscriptions.CompositeSubscription;

public class BonusRelationsActivity extends BaseActivity implements View.OnClickListener, BonusRelationsContract.BonusRelationsView {
    private ShareBonusHeader header;
    private BonusNoneGainView noneGainView;

    /**
     * switchState matches only STATE_LIST, so any other value, this one included, shows the empty
     * panel.
     */
    private final int STATE_EMPTY = 0;
    private final int STATE_LIST = 1;
    private RecyclerView relationList;
    private BonusRelationAdapter relationAdapter;
    private CompositeSubscription subscriptions=new CompositeSubscription();
    private BonusRelationsContract.BonusRelationsPresenter presenter=new BonusRelationsPresenterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_relations);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.bonus_color_04));
        Intent intent=getIntent();
        if (intent!=null){
            // The detail is read and handed to the presenter before attachView, so the presenter
            // already holds it when it first works with this view.
            ShareBonusDetailEntity entity=intent.getParcelableExtra("RELATION_ENTITY_DETAIL");
            presenter.setDetail(entity);
        }
        presenter.attachView(this);
        // The views must be found before switchState runs, because switchState sets their
        // visibility.
        initViews();
        switchState(presenter.getState());
    }

    private void initViews() {
        relationList=(RecyclerView)findViewById(R.id.lowers);
        header=(ShareBonusHeader)findViewById(R.id.bonus_header);
        noneGainView=(BonusNoneGainView)findViewById(R.id.none_gain_view);
        View invite=findViewById(R.id.invite);
        invite.setOnClickListener(this);

        SafeLinearLayoutManager linearLayoutManager=new SafeLinearLayoutManager(this);
        relationList.setLayoutManager(linearLayoutManager);
        relationAdapter = new BonusRelationAdapter(this);
        relationList.setAdapter(relationAdapter);
        // The scroll listener comes from the presenter, so scroll handling for the list lives
        // there rather than here.
        relationList.addOnScrollListener(presenter.getScrollListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.invite:
                // Taps inside the double-click window are ignored, so one burst of taps opens the
                // share screen once.
                if (!ViewClickUtils.isFastDoubleClick(v)){
                    startActivity(new Intent(this, ShareNormalReactActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().release();
        subscriptions.clear();
    }

    @Override
    public void showDetail(ShareBonusDetailEntity entity) {
        // The empty panel shows when there is no entity, no stats or a zero reward. For example, a
        // stats.reward of 0f shows the no-gain view even if details holds rows, while 1.5f shows
        // the list.
        switchState(entity==null||entity.stats==null||entity.stats.reward==0f?STATE_EMPTY:STATE_LIST);
        if (entity != null) {
            // The presenter keeps the latest detail. header.bind ignores a null stats object, so
            // the header keeps its earlier text in that case.
            presenter.setDetail(entity);
            header.bind(entity.stats);
            relationAdapter.setData(entity.details);

            noneGainView.setIntro(entity.child_intro,entity.grand_intro,entity.tip_content);
        }
    }

    public void switchState(int state){
        switch (state){
            case STATE_LIST:
                relationList.setVisibility(View.VISIBLE);
                noneGainView.setVisibility(View.GONE);
                break;
            default:
                relationList.setVisibility(View.GONE);
                noneGainView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
