/*
 * Shows a full-screen dialog that previews a saved screenshot, cropped below the status bar, above
 * a row of share-platform buttons taken from ShareManager's share config. The dialog registers
 * itself as the ShareItemsView listener. When a platform is picked, onPlatformSelected renders an
 * off-screen layout into screenshotBitmap, passes that bitmap through shareCallback to
 * ShareManager.shareImage and then dismisses. The layout combines the cropped screenshot, the
 * user's invite code, the avatar and an image built from the download URL. initWindow must run
 * before the layout and crop code, because it stores the activity those steps read.
 */
package com.wellara.trivia.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.yoojia.qrcode.a.e;
import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.wellara.trivia.room.dialog.ShareActionListener;
import com.wellara.trivia.share.ShareItemsView;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.ViewBitmapUtil;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 截屏分享对话框
 */
public class ScreenshotShareDialog extends Dialog implements View.OnClickListener
        , ShareItemsView.OnShareListener {
    /**
     * Set only by initWindow; it supplies screen metrics and the inflater, and is handed to
     * ShareManager before any share call.
     */
    private Activity activity;
    private ImageView screenshotView = null;
    private ShareItemsView shareItemsView = null;
    /**
     * Rebuilt on every non-empty platform selection; each shareCallback method does nothing while
     * it is still null.
     */
    private Bitmap screenshotBitmap = null;
    /**
     * Decoded twice from this path: once for the preview in the constructor, and again in
     * createShareBitmap.
     */
    private String screenshotPath = null;

    public ScreenshotShareDialog(Activity context, String screenshotPath) {
        super(context, R.style.Dialog_Fullscreen);

        // Has to come first: it sets this.activity, which the crop further down reads for screen
        // size and status bar height.
        this.initWindow(context);

        this.setContentView(R.layout.screenshot_result_view);
        this.screenshotView = (ImageView) this.findViewById(R.id.screenshot);

        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        this.shareItemsView = (ShareItemsView) this.findViewById(R.id.share_view);
        this.shareItemsView.setOnShareListener(this);
        // Without a share config there are no platforms to list, so the dialog dismisses itself
        // before it is ever shown and skips the preview.
        if (ShareManager.getInstance().getShareConfig() == null) {
            this.dismiss();
        } else {
            this.shareItemsView.setItemSpacing(DimenUtil.dp2px(this.getContext(), 36.0F), DimenUtil.dp2px(this.getContext(), 5.0F));
            this.shareItemsView.setData(ShareManager.getInstance().getShareConfig().platforms);
            this.shareItemsView.setType("screen_shot");
            this.updateDivideGap(this.shareItemsView, ShareManager.getInstance().getShareConfig().platforms.size());


            this.screenshotPath = screenshotPath;
            int width = DisplayUtil.getScreenWidth((Context) this.activity);
            int height = DisplayUtil.getScreenHeight(this.activity);
            try {
                // Cuts the status bar strip off the top: on a 1080x1920 screen with a 72px status
                // bar it takes a 1080x1848 region starting at y=72. If decodeFile returns null or
                // the image is smaller than that region, createBitmap throws, the exception is
                // only printed, and the preview stays empty.
                this.screenshotView.setImageBitmap(Bitmap.createBitmap(BitmapFactory.decodeFile(this.screenshotPath), 0
                        , DisplayUtil.getStatusBarHeight(this.activity), width, height - DisplayUtil.getStatusBarHeight(this.activity)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spreads the items across a fixed 300dp row so that the outer margins equal the inner
     * spacing. At 3x density with 5 items of 36dp: (900 - 5*108) / 6 / 2 = 30px per side.
     * ShareItemsView doubles that at both ends, so every space is 60px. With one item or none
     * nothing is set.
     */
    private void updateDivideGap(ShareItemsView shareItemsView, int rowTotalCount) {
        if (rowTotalCount > 1)
            shareItemsView.setDivideGap(
                    (DimenUtil.dp2px(this.getContext(), 300.0F) - shareItemsView.getItemWidth() * rowTotalCount)
                            / (rowTotalCount + 1) / 2);
    }

    /**
     * Builds the image that is actually shared. The layout is inflated without a parent, filled
     * with the cropped screenshot, the invite code, the avatar and the download-URL image, and
     * then rendered to a bitmap.
     */
    private Bitmap createShareBitmap(String downloadUrl, String avatarUrl) {
        View rootView = this.activity.getLayoutInflater().inflate(R.layout.screenshot_share_info_layout, null);

        ImageView qrCodeView = (ImageView) rootView.findViewById(R.id.qr_code);
        ((TextView) rootView.findViewById(R.id.txt_code)).setText(UserManager.getInstance().getInviteCode());
        SimpleDraweeView avatarView = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        ImageView screenshotImage = (ImageView) rootView.findViewById(R.id.screenshot);

        Bitmap qrCodeBitmap = null;
        int qrCodeSize = DimenUtil.dp2px(this.activity, 50.0F);
        int width = DisplayUtil.getScreenWidth((Context) this.activity);
        int height = DisplayUtil.getScreenHeight(this.activity);
        // A single try covers both the crop and the code image, so a failed screenshot decode also
        // skips the second step. qrCodeBitmap then stays null and the view below is cleared.
        try {
            screenshotImage.setImageBitmap(Bitmap.createBitmap(BitmapFactory.decodeFile(this.screenshotPath), 0
                    , DisplayUtil.getStatusBarHeight(this.activity), width, height - DisplayUtil.getStatusBarHeight(this.activity)));

            // A null downloadUrl throws here, inside the try, with the same effect as a failed
            // decode.
            String codeData = new StringBuilder(downloadUrl).toString();
            Bitmap logo = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.ic_launcher);
            qrCodeBitmap = new e.a_2().c(qrCodeSize).d(qrCodeSize)
                    .a(0).b(0).a(logo).a().a(codeData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        qrCodeView.setImageBitmap(qrCodeBitmap);
        ImageLoadUtils.loadImage(avatarUrl, avatarView, 0);

        // Renders the view straight away; whether the avatar appears depends on ImageLoadUtils
        // having finished by then.
        return ViewBitmapUtil.viewToBitmap(rootView);
    }

    private void initWindow(Activity context) {
        this.activity = context;

        // Tapping outside the content closes the dialog.
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Full display width and full height, which together with the fullscreen style makes
            // the dialog cover the screen.
            lp.width = AppContext.getDisplayMetrics().widthPixels;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
            this.setOwnerActivity(context);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        // No view ids are handled, so clicks routed here do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 分享点击回调
     */
    public ShareActionListener shareCallback = new ShareActionListener() {
        // Every method follows the same pattern: share screenshotBitmap only if it is non-null,
        // then record a platform key in ShareManager.currentPlatform.
        @Override
        public void shareToWeixin() {//分享好友
            if (ScreenshotShareDialog.this.screenshotBitmap != null) {
                ShareManager.getInstance().shareImage("weixin"
                        , SHARE_MEDIA.WEIXIN
                        , ScreenshotShareDialog.this.screenshotBitmap);
                ShareManager.getInstance().currentPlatform = "weixin";
            }
        }

        @Override
        public void shareToWeixinCircle() {//朋友圈
            if (ScreenshotShareDialog.this.screenshotBitmap != null) {
                ShareManager.getInstance().shareImage("weixin_circle"
                        , SHARE_MEDIA.WEIXIN_CIRCLE
                        , ScreenshotShareDialog.this.screenshotBitmap);
                ShareManager.getInstance().currentPlatform = "weixin_zone";
            }
        }

        @Override
        public void shareToWeibo() {//微博
            if (ScreenshotShareDialog.this.screenshotBitmap != null) {
                ShareManager.getInstance().shareImage("weibo"
                        , SHARE_MEDIA.SINA
                        , ScreenshotShareDialog.this.screenshotBitmap);
                ShareManager.getInstance().currentPlatform = "weibo";
            }
        }

        @Override
        public void shareToQQ() {//qq好友
            if (ScreenshotShareDialog.this.screenshotBitmap != null) {
                ShareManager.getInstance().shareImage("qq"
                        , SHARE_MEDIA.QQ
                        , ScreenshotShareDialog.this.screenshotBitmap);
                ShareManager.getInstance().currentPlatform = "qq";
            }
        }

        @Override
        public void shareToQZone() {//qq空间
            if (ScreenshotShareDialog.this.screenshotBitmap != null) {
                ShareManager.getInstance().shareImage("qq_zone"
                        , SHARE_MEDIA.QZONE
                        , ScreenshotShareDialog.this.screenshotBitmap);
                ShareManager.getInstance().currentPlatform = "qq_zone";
            }
        }
    };


    /**
     * 选择平台
     *
     * @param platform 平台标识
     */
    @Override
    public void onPlatformSelected(String platform) {
        // A null or empty key closes the dialog without building anything.
        if (TextUtils.isEmpty(platform))
            this.dismiss();
        else {
            // ShareManager gets the activity before any shareImage call below.
            ShareManager.getInstance().setActivity(this.activity);
            UserModel user = UserManager.getInstance().getCurrentUser();
            // Falls back to a fixed URL when the share config has been cleared since construction.
            String downloadUrl = ShareManager.getInstance().getShareConfig() == null ? "http://downloads.example/app/App.apk"
                    : ShareManager.getInstance().getShareConfig().download_url;
            String avatarUrl = user != null ? user.portrait : "";
            // Built before the switch, so an unrecognised key still pays for the render and then
            // just dismisses.
            this.screenshotBitmap = this.createShareBitmap(downloadUrl, avatarUrl);
            switch (platform) {
                case "weixin"://微信分享
                    this.shareCallback.shareToWeixin();
                    break;
                case "weixin_circle"://朋友圈分享
                    this.shareCallback.shareToWeixinCircle();
                    break;
                case "weibo"://微博分享
                    this.shareCallback.shareToWeibo();
                    break;
                case "qq"://qq好友分享
                    this.shareCallback.shareToQQ();
                    break;
                case "qq_zone"://qq空间分享
                    this.shareCallback.shareToQZone();
                    break;
                default:
                    break;
            }
            // Reached for every non-empty key, whether or not a share was started.
            this.dismiss();
        }
    }
}
