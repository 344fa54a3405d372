/*
 * Base dialog for sharing after elimination. The constructor inflates the subclass layout from
 * getLayoutId, sizes the window to 300 dp wide and centred, and calls initViews to bind the close
 * button and the ShareItemsView. When a platform is picked, its channel string is mapped to a
 * ShareActionListener call, and the dialog is dismissed after any selection. Subclasses override
 * getLayoutId and initViews, and both are called from this constructor before the subclass's own
 * field initializers run.
 */
package com.wellara.trivia.hq.goldfinger.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.wellara.trivia.R;
import com.wellara.trivia.room.dialog.ShareActionListener;
import com.wellara.trivia.share.ShareItemsView;
import com.wellara.trivia.share.util.ShareHelper;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

/**
 * desction: 淘汰分享弹窗
 */

public class EliminateShareDialog extends CommonDialog implements ShareItemsView.OnShareListener {
    /**
     * Passed to ShareItemsView.setType inside initViews, which runs during construction, so
     * changing this field afterwards does not reach the view.
     */
    protected String shareType = "fail";
    protected ShareItemsView shareItemsView;
    protected ImageView closeButton;
    protected Context context;
    protected ShareHelper shareHelper;
    protected ShareActionListener shareListener;

    public EliminateShareDialog(Context context) {
        super(context, R.style.room_crowd_dialog);
        this.context = context;
        // Subclasses must override getLayoutId, because the base value -1 is not a valid layout
        // resource.
        setContentView(LayoutInflater.from(this.context).inflate(getLayoutId(), null));
        // The width is set in pixels converted from 300 dp by changing the window attributes
        // directly.
        getWindow().getAttributes().width = DimenUtil.dp2px(context, 300);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        initViews();
        // The context must be an Activity, or this cast throws ClassCastException.
        shareHelper = new ShareHelper((Activity) context);
    }

    protected int getLayoutId() {
        return -1;
    }

    protected void initViews() {
        closeButton = (ImageView) findViewById(R.id.share_close);
        closeButton.setOnClickListener(this);
        shareItemsView = (ShareItemsView) findViewById(R.id.share_view);
        shareItemsView.setOnShareListener(this);
        shareItemsView.setType(shareType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onPlatformSelected(String channel) {
        // With no listener or an empty channel, the dialog closes without sharing.
        if (shareListener == null || TextUtils.isEmpty(channel)) {
            dismiss();
            return;
        }
        // Channel names with no matching case make no listener call but still fall through to
        // dismiss.
        switch (channel) {
            case "weixin":
                shareListener.shareToWeixin();
                break;
            case "weixin_circle":
                shareListener.shareToWeixinCircle();
                break;
            case "weibo":
                shareListener.shareToWeibo();
                break;
            case "qq":
                shareListener.shareToQQ();
                break;
            case "qq_zone":
                shareListener.shareToQZone();
                break;
        }

        dismiss();
    }

    /**
     * The listener is read only when a platform is selected, so it can be set at any time after
     * construction.
     */
    public void setOnShareListener(ShareActionListener listener) {
        this.shareListener = listener;
    }

}
