/*
 * Shows a fixed-width share dialog whose content comes from ShareManager. Calling show() only asks
 * ShareManager to load data for the "fail" share type. The dialog actually appears in
 * onShareDataLoaded, which fills in the texts and platform buttons, spaces the buttons and then
 * calls super.show(). A platform tap is forwarded to the ShareActionListener, and the dialog is
 * then dismissed.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.room.dialog.ShareActionListener;
import com.wellara.trivia.share.ShareItemsView;
import com.wellara.trivia.share.util.ShareHelper;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class HqShareDialog extends CommonDialog implements ShareManager.ShareCallback<MainPageShareRoot>, ShareItemsView.OnShareListener {
    
    private Context context;
    private ShareActionListener shareListener;
    /**
     * Passed to both ShareItemsView and ShareManager, and no method changes it, so every load
     * requests the "fail" type.
     */
    private String shareType = "fail";
    private TextView titleView;
    private TextView contentView;
    private View closeButton;
    private ShareItemsView shareItemsView;
    private ShareHelper shareHelper;
    private ImageView backgroundView;
    private MainPageShareRoot shareRoot;
    
    
    /**
     * The context must be an Activity because ShareHelper receives it cast to Activity. The 300 dp
     * width set here is the same figure used for the background and the item-gap math.
     */
    public HqShareDialog(Context context) {
        
        super(context, R.style.room_crowd_dialog);
        this.context = context;
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.hq_share_dialog, null));
        getWindow().getAttributes().width = DimenUtil.dp2px(this.context, 300.0f);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);
        // Touches outside the dialog do not close it; the close button is the explicit way out.
        this.setCanceledOnTouchOutside(false);
        initViews();
        shareHelper = new ShareHelper((Activity) context);
        
    }
    
    
    private void initViews() {
        titleView = ((TextView) findViewById(R.id.share_title));
        contentView = ((TextView) findViewById(R.id.share_content));
        closeButton = findViewById(R.id.share_close);
        closeButton.setOnClickListener(this);
        shareItemsView = ((ShareItemsView) findViewById(R.id.share_view));
        shareItemsView.setOnShareListener(this);
        shareItemsView.setType(shareType);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    
    /**
     * Empty strings keep whatever text the layout already has. The decor view's height is known
     * only after layout, so the background is resized in a posted runnable to cover the full
     * dialog height, and FIT_XY stretches the image to fit.
     */
    private void setTitleAndContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.dp2px(getContext(), 300.0f), getWindow().getDecorView().getHeight()));
            }
        });
    }
    
    @Override
    public void onClick(View paramView) {
        // The close button is the only view that registers this dialog as its listener, and only
        // its id is handled.
        switch (paramView.getId()) {
            case R.id.share_close:
                dismiss();
                break;
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * Does not display anything yet; super.show() is called from onShareDataLoaded once the data
     * arrives.
     */
    @Override
    public void show() {
        ShareManager.getInstance().loadShareData(shareType, this);
    }
    
    
    /**
     * Example: 300 dp = 900 px at density 3, margins 30 px each and 4 items 150 px wide give (900
     * − 60 − 600) / 3 / 2 = 40 px. The result uses integer division, and with one item or none no
     * gap is set.
     */
    private void setItemGap(ShareItemsView shareView, int itemsSize) {
        if (itemsSize > 1) {
            RelativeLayout.LayoutParams shareViewParams = (RelativeLayout.LayoutParams) shareView.getLayoutParams();
            int itemWidth = shareView.getItemWidth();
            int gap = (DimenUtil.dp2px(getContext(), 300.0f) - shareViewParams.leftMargin - shareViewParams.rightMargin - itemWidth * itemsSize) / (itemsSize - 1) / 2;
            shareView.setGap(gap);
        }
    }
    
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public void onPlatformSelected(String s) {
        // Without a listener or a platform key, the dialog only closes. Keys that match no case
        // also just close it.
        if (null == shareListener || TextUtils.isEmpty(s)) {
            dismiss();
            return;
        }
        switch (s) {
            case "weixin":
                shareListener.shareToWeixin(); // 微信
                break;
            case "weixin_circle":
                shareListener.shareToWeixinCircle(); // 微信朋友圈
                break;
            case "weibo":
                shareListener.shareToWeibo(); // 微博
                break;
            case "qq":
                shareListener.shareToQQ(); // QQ
                break;
            case "qq_zone":
                shareListener.shareToQZone(); // QQ空间
                break;
        }
        dismiss();
    }
    
    
    public void setOnShareListener(ShareActionListener shareListener) {
        this.shareListener = shareListener;
    }
    
    /**
     * The title and content are refreshed on every load. Platform items and spacing are set only
     * while the dialog is hidden, so a load that arrives while it is showing changes only the
     * texts.
     */
    @Override
    public void onShareDataLoaded(MainPageShareRoot shareData) {
        shareRoot = shareData;
        setTitleAndContent(shareData.title, shareData.invite_instructions);
        if (!isShowing()) {
            shareItemsView.setData(shareData.platforms);
            setItemGap(shareItemsView, shareData.platforms.size());
            super.show();
        }
        
    }
}
