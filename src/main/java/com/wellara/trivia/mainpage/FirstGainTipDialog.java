/*
 * A fixed-size reward tip dialog: the constructor sizes the window, inflates the layout and looks
 * up its views; showReviveCard or showFriendGroupTip then fill a preset title, count, text, button
 * label and image, and bindPopInfo can override title and text with server values. Each of these
 * returns the dialog for chaining, and the close and confirm buttons only dismiss it.
 */
package com.wellara.trivia.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;

public class FirstGainTipDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private ImageView closeButton;
    private Button confirmButton;
    private ImageView descImage;
    private TextView reviveCountText;

    public FirstGainTipDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        Window window = getWindow();
        // Layout and view lookups happen only inside this branch, so the setters below depend on a
        // window being present.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // dpToPx scales by screen density, so the dialog keeps 300 by 368 dp on any screen.
            params.width = DisplayUtil.dpToPx(getContext(), 300f);
            params.height = DisplayUtil.dpToPx(getContext(), 368f);

            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogBottomAnim);
            // Content is set after the window attributes and before any findViewById, which only
            // finds views once the layout is inflated.
            setContentView(R.layout.dialog_wx_invite_login);

            contentText = (TextView) findViewById(R.id.tv_content);
            titleText = (TextView) findViewById(R.id.tv_title);

            closeButton = (ImageView) findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            confirmButton = (Button) findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            descImage = (ImageView) findViewById(R.id.iv_desc);

            reviveCountText = (TextView) findViewById(R.id.tv_revive);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public FirstGainTipDialog showReviveCard() {
        setTitle("获得复活卡");
        setReviveCount(String.valueOf(1));
        setContentText("邀请好友首次注册并微信登录，获得一张复活卡");
        setConfirmText("我知道了");
        descImage.setImageResource(R.drawable.icon_home_revive);
        return this;
    }

    public FirstGainTipDialog showFriendGroupTip() {
        setTitle("你的亲友团成员+1");
        setReviveCount(String.valueOf(1));
        setContentText("你成功邀请好友加入亲友团，送你以下福利：\n1、复活卡+1\n2、好友赢钱，你分红");
        setConfirmText("我知道了");
        descImage.setImageResource(R.drawable.friend_group);
        return this;
    }

    /**
     * Overridden so titles go to the layout's own TextView instead of the window title; the show
     * methods use this path.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setContentText(CharSequence text) {
        contentText.setText(text);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setReviveCount(CharSequence count) {
        // Prefixes a plus sign, so a count of "1" shows as "+1".
        reviveCountText.setText("+".concat(count.toString()));
    }

    /**
     * Call after a show method: a non-empty tip and title replace the presets, while null or empty
     * fields, or a null info, keep them.
     */
    public FirstGainTipDialog bindPopInfo(InviteStatusModel.PopInfo info) {

        if (info != null) {
            if (!TextUtils.isEmpty(info.tip)) {
                setContentText(info.tip);
            }
            if (!TextUtils.isEmpty(info.title)) {
                setTitle(info.title);
            }
        }

        return this;
    }
}
