/*
 * Builds a dialog that announces an invite reward and fills it with a default title, count,
 * message and button text. An InviteStatusModel can then replace the message. Callers pass the
 * status through setInviteStatus, which returns the dialog for chaining, and then call
 * showIfNeeded. That method checks the stored status and a per-user boolean preference before
 * showing. The close icon and the confirm button both just dismiss the dialog.
 */
package com.wellara.trivia.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.preference.PreferenceStore;

public class WXInviteLoginDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;
    private Button confirmButton;
    private TextView reviveView;
    private ImageView descView;
    private InviteStatusModel inviteStatus;

    public WXInviteLoginDialog(@NonNull Context context) {
        super(context);
        // setContentView must run before the findViewById calls, since otherwise they find no
        // views and the setters below would fail on null fields.
        setContentView(R.layout.dialog_wx_invite_login);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        descView = (ImageView) findViewById(R.id.iv_desc);
        reviveView = (TextView) findViewById(R.id.tv_revive);
        getWindow().setWindowAnimations(R.style.dialogBottomAnim);
        setTitle("获得复活卡");
        // This goes through setReviveCount, so the label shows "+1".
        setReviveCount(String.valueOf(1));
        setContent("邀请好友首次注册并微信登录，获得一张复活卡");
        setButtonText("我知道了");
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setButtonText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setReviveCount(CharSequence text) {
        // Prefixes a plus sign, so "3" becomes "+3"; a null text throws here.
        reviveView.setText("+".concat(text.toString()));
    }

    public WXInviteLoginDialog setInviteStatus(InviteStatusModel inviteStatus) {
        this.inviteStatus = inviteStatus;
        // With a null status or no pop_info the default message stays, but the status is still
        // stored for showIfNeeded.
        if (inviteStatus != null && inviteStatus.pop_info != null) {
            setContent(inviteStatus.pop_info.tip);
        }
        return this;
    }

    // Shows the dialog only once per user, when the invite flag is set.
    public void showIfNeeded() {
        // The key ends with the current uid, so each user has a separate flag, which reads false
        // until first set.
        final PreferenceStore.BooleanPreference shownPreference = PreferenceStore.getBoolean("KEY_WX_INVITE_NEW_LOGIN" + UserManager.getInstance().getUid(), false);
        if (inviteStatus != null && inviteStatus.isSuccess() && inviteStatus.pop_info != null && inviteStatus.pop_info.invite_flag == 1 && !shownPreference.get()) {
            show();
            // Set right after show, so later calls for the same uid skip the dialog even if it is
            // closed at once.
            shownPreference.set(true);
        }
    }
}
