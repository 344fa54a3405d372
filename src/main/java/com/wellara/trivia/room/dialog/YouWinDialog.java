/*
 * Shows a centered, fixed-width win dialog with share buttons. Calling show does not display it at
 * once: it asks ShareManager for share info of type success. The dialog appears only when onResult
 * fills in the title, text and platform buttons and then calls the superclass show. Picking a
 * platform forwards to the ShareActionListener, if one is set, and the dialog is then dismissed
 * whether or not a call was made.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.share.ShareDataProvider;
import com.wellara.trivia.share.ShareItemsView;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class YouWinDialog extends CommonDialog implements ShareManager.ShareCallback<MainPageShareRoot>, ShareItemsView.OnShareListener {

    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;

    private TextView subtitleView;
    private ShareItemsView shareView;
    private String shareType = "success";

    private ShareActionListener shareListener;

    private Context context;
    private ImageView backgroundView;

    public YouWinDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_you_win);

        // Fixes the window width at 300dp; layoutShareItems and the background sizing use the same
        // 300dp figure, so change all three together.
        getWindow().getAttributes().width = DimenUtil.dpToPx(this.context, 300f);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);

        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);

        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        shareView = (ShareItemsView) findViewById(R.id.share_view);
        shareView.setOnShareListener(this);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
    }

    public void setTitleText(String title) {
        titleView.setText(title);

    }

    public void setContentText(String content) {
        contentView.setText(content);
        // The background is resized in a posted runnable so it runs after layout, when the decor
        // view's height reflects the new text; the image then matches the dialog's full height at
        // 300dp wide.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dpToPx(getContext(), 300f), getWindow().getDecorView().getHeight()));
            }
        });
    }

    @Override
    public void show() {
        ShareManager.getInstance().requestShareInfo(shareType, ShareDataProvider.getInstance().getShareData(), this);
    }

    private void layoutShareItems(ShareItemsView shareItems, int shareCount) {
        // With zero or one share item no gap is set, which also keeps the divisor, shareCount
        // minus one, above zero.
        if (shareCount > 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareItems.getLayoutParams();
            int lrMargin = params.leftMargin + params.rightMargin;
            // Spreads the leftover width between items: 900px wide, 60px of margins and four 150px
            // items give (900 - 60 - 600) / 3 / 2 = 40, with integer division dropping any
            // remainder.
            int gap = (DimenUtil.dpToPx(getContext(), 300f) - lrMargin - shareItems.getItemWidth() * shareCount) / (shareCount - 1) / 2;
            shareItems.setGap(gap);
        }
    }

    @Override
    public void onPlatformSelected(String platform) {
        // Known platform keys map to the matching listener call; an unknown key, an empty key or
        // no listener skips the call, and every path dismisses the dialog.
        if (shareListener != null && !TextUtils.isEmpty(platform)) {
            switch (platform) {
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
                default:
                    break;
            }
            dismiss();
        } else {
            dismiss();
        }
    }

    @Override
    public void onResult(MainPageShareRoot data) {
        shareView.setData(data.platforms);
        shareView.setType(shareType);
        setTitleText(data.title);
        // The platform buttons are set before layoutShareItems computes gaps from their count, and
        // super.show runs last so the dialog appears already filled.
        setContentText(data.invite_instructions);        layoutShareItems(shareView, data.platforms.size());
        super.show();
    }

    public void setOnShareListener(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }
}
