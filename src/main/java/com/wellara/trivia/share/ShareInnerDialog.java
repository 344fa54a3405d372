/*
 * Shows a bottom-anchored share dialog that forwards a chosen platform key to a caller-supplied
 * ShareActionListener and then closes. Clicking the description text copies the user's invite code
 * to the clipboard and shows a toast. Keys arrive through
 * ShareItemsView.OnShareListener.onPlatformSelected, so setOnShareListener has to be called before
 * a selection; otherwise the dialog just dismisses.
 */
package com.wellara.trivia.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.room.dialog.ShareActionListener;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;
import com.quavatro.ingkee.base.utils.AppContext;

/**
 * 分享对话框
 */
public class ShareInnerDialog extends CommonDialog implements ShareItemsView.OnShareListener {
    private TextView descView = null;
    private ImageView closeIcon = null;
    private TextView titleView = null;

    public ShareInnerDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_share);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Full display width, pinned to the bottom edge with a slide animation.
            params.width = AppContext.getDisplayMetrics().widthPixels;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogBottomAnim);
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        }
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        // Both the close icon and the description route to onClick below.
        closeIcon.setOnClickListener(this);
        descView = (TextView) findViewById(R.id.tv_desc);
        descView.setOnClickListener(this);
    }

    private String shareMode = "normal";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_desc://复制到粘贴板
            {
                // If the clipboard service is unavailable, nothing is copied and no toast appears.
                ClipboardManager clip = (ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("text", UserManager.getInstance().getInviteCode()));
                    ToastHelper.showText("邀请码已复制");
                }
            }
            break;
            default:
                break;
        }
    }

    private ShareActionListener shareListener;

    public void setOnShareListener(ShareActionListener shareActionListener) {
        this.shareListener = shareActionListener;
    }


    /**
     * 分享平台选择回调
     *
     * @param platform 平台标识
     */
    @Override
    public void onPlatformSelected(String platform) {
        // With no listener or an empty key there is nothing to dispatch, so the dialog only
        // closes.
        if (this.shareListener == null || TextUtils.isEmpty(platform))
            this.dismiss();
        else {
            // Unknown keys fall to default; the dialog is still dismissed below.
            switch (platform) {
                case "weixin"://微信分享
                    this.shareListener.shareToWeixin();
                    break;
                case "weixin_circle"://朋友圈分享
                    this.shareListener.shareToWeixinCircle();
                    break;
                case "weibo"://微博分享
                    this.shareListener.shareToWeibo();
                    break;
                case "qq"://qq好友分享
                    this.shareListener.shareToQQ();
                    break;
                case "qq_zone"://qq空间分享
                    this.shareListener.shareToQZone();
                    break;
                default:
                    break;
            }
            this.dismiss();
        }
    }
}
