/*
 * Shows a full-screen dialog listing room users, switchable between an alive list and a dead list.
 * onCreate inflates the layout and sets the window animation. initViews then wires the recycler,
 * buttons and listeners, and bindText copies the stored strings into the views. The showAlive flag
 * is the shared state: it picks which list the adapter receives and which of the two buttons is
 * drawn as selected, both at creation and in onClick.
 */
package com.wellara.trivia.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.room.userlist.UserListRecyclerAdapter;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.ingkee.base.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class UserListDialog extends Dialog implements View.OnClickListener {

    private FlingSpeedRecycleView recyclerView;
    private UserListRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RelativeLayout dialogLayout = null;
    private ImageView closeView = null;
    private TextView totalMoneyView = null;
    private TextView statusView = null;
    private Button aliveButton = null;
    private Button deadButton = null;

    // alive or dead
    private boolean showAlive = true;
    /**
     * Both lists start empty here; each tab switch hands one of them to the adapter.
     */
    private List<UserModel> aliveUsers = new ArrayList<>();
    private List<UserModel> deadUsers = new ArrayList<>();

    private String totalMoneyText = null;
    private String statusText = null;

    private String aliveText = null;
    private String deadText = null;

    public UserListDialog(Context context) {
        super(context, R.style.GameTransDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initViews, because every findViewById there looks up ids
        // in this layout; bindText in turn needs the views that initViews assigns.
        setContentView(R.layout.room_userlist_dialog);
        applyWindowAnimation();
        initViews();
        bindText();
    }

    private void initViews() {
        dialogLayout = (RelativeLayout) findViewById(R.id.ll_dialog);
        // Stretches the root layout to the full screen width and height from DimenUtil, so the
        // dialog covers the screen rather than wrapping its content.
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        params.width = DimenUtil.getScreenWidth(AppContext.getContext());
        params.height = DimenUtil.getScreenHeight(AppContext.getContext());
        dialogLayout.setLayoutParams(params);
        // Root clicks reach onClick but match no case there, so they fall into default and do
        // nothing.
        dialogLayout.setOnClickListener(this);

        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.rv_userlist);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserListRecyclerAdapter(getContext());
        // Chooses the starting list from showAlive; with the default of true, the alive list is
        // shown first.
        if (showAlive) {
            adapter.setData(aliveUsers);
        } else {
            adapter.setData(deadUsers);
        }
        recyclerView.setAdapter(adapter);
        // setHasFixedSize(true) tells RecyclerView that adapter changes will not alter its own
        // size, so it can skip relayout of itself.
        recyclerView.setHasFixedSize(true);

        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        totalMoneyView = (TextView) findViewById(R.id.tv_totalmoney);
        statusView = (TextView) findViewById(R.id.tv_status);
        aliveButton = (Button) findViewById(R.id.btn_alive);
        aliveButton.setOnClickListener(this);
        deadButton = (Button) findViewById(R.id.btn_dead);
        deadButton.setOnClickListener(this);

        // The selected tab gets activity_btn_bg with inke_color_12 text and the other gets
        // rank_btn_bg with userlist_alive text; onClick repeats the same pairing, so both places
        // must change together.
        if (showAlive) {
            aliveButton.setBackgroundResource(R.drawable.activity_btn_bg);
            aliveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
            deadButton.setBackgroundResource(R.drawable.rank_btn_bg);
            deadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.userlist_alive));
        } else {
            deadButton.setBackgroundResource(R.drawable.activity_btn_bg);
            deadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
            aliveButton.setBackgroundResource(R.drawable.rank_btn_bg);
            aliveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.userlist_alive));
        }
    }

    private void bindText() {
        totalMoneyView.setText(totalMoneyText);
        statusView.setText(statusText);
        aliveButton.setText(aliveText);
        deadButton.setText(deadText);
    }

    public void applyWindowAnimation() {
        // Sets the window's enter and exit animations from the dialogBottomAnim style; onCreate
        // calls it once the window exists.
        getWindow().setWindowAnimations(R.style.dialogBottomAnim);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // A tab switch updates showAlive, restyles both buttons and swaps the adapter's list;
            // notifyDataSetChanged then makes the RecyclerView rebind every visible row from the
            // new list.
            case R.id.btn_alive:
                showAlive = true;
                aliveButton.setBackgroundResource(R.drawable.activity_btn_bg);
                aliveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                deadButton.setBackgroundResource(R.drawable.rank_btn_bg);
                deadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.userlist_alive));
                adapter.setData(aliveUsers);
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_dead:
                showAlive = false;
                aliveButton.setBackgroundResource(R.drawable.rank_btn_bg);
                aliveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.userlist_alive));
                deadButton.setBackgroundResource(R.drawable.activity_btn_bg);
                deadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                adapter.setData(deadUsers);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
