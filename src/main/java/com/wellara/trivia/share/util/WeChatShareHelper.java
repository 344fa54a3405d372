/*
 * Shares a link or a bitmap to WeChat through the Umeng ShareAction API, choosing friends or
 * moments from the attach code. Every share uses one listener that turns the platform result into
 * an EventBus event: success posts ShareChannel, failure posts ShareTextTarget with the error
 * text, and cancel posts ShareTarget. Callers learn the outcome by subscribing, not by a return
 * value.
 */
package com.wellara.trivia.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.share.payload.ShareChannel;
import com.wellara.trivia.share.payload.ShareTarget;
import com.wellara.trivia.share.payload.ShareTextTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

public class WeChatShareHelper {
    private Activity activity;

    public WeChatShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One instance serves every share from this helper, so subscribers tell outcomes apart only by
     * the event class posted.
     */
    private UMShareListener listener = new UMShareListener() {
        /**
         * @desc 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            EventBus.getDefault().post(new ShareChannel(platform));
        }

        /**
         * @desc 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            EventBus.getDefault().post(new ShareTextTarget(platform, t.toString()));
        }
        /**
         * @desc 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            EventBus.getDefault().post(new ShareTarget(platform));
        }
    };


    /**
     * 分享链接 ，weixin 分享
     *
     * @param title 分享标题
     * @param desc 分享描述
     * @param shareLink 分享链接
     * @param iconUrl 分享图标
     * @param attach 分享渠道
     */
    public void shareLink(String attach, String title, String desc, String shareLink, String iconUrl) {
        UMImage umImage;
        // An empty or null icon URL falls back to the launcher icon drawable, so a link share
        // always carries an image.
        if (!TextUtils.isEmpty(iconUrl)) {
            umImage = new UMImage(activity, iconUrl);
        } else {
            umImage = new UMImage(activity, R.drawable.ic_launcher);
        }
        // Only the exact string "2" targets a WeChat friend; any other value, null included, goes
        // to moments. Calling equals on the literal keeps a null attach from throwing.
        if ("2".equals(attach)) {
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withText(desc)
                    .withTitle(title)
                    .withTargetUrl(shareLink)
                    .withMedia(umImage)
                    .setCallback(listener)
                    .share();
        } else {
            // Moments shares send the title, link and image but not desc.
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withTitle(title)
                    .withTargetUrl(shareLink)
                    .withMedia(umImage)
                    .setCallback(listener)
                    .share();
        }
    }

    /**
     * 分享图片 ，weixin 分享
     *
     * @param attach 分享渠道
     * @param pictrueBitmap 分享的图片
     * @param title 图片标题
     */
    public void shareImage(String attach, Bitmap pictrueBitmap, String title) {
        // A null bitmap returns before any ShareAction starts, so the listener fires no event.
        if (pictrueBitmap == null) {
            System.out.print("=====================微信分享纯图片 bitmap 为null return");
            return;
        }

        if (!TextUtils.isEmpty(title)) {
        }
        UMImage umImage = new UMImage(activity, pictrueBitmap);

        // Same rule as in shareLink: "2" shares to a friend, anything else to moments.
        if ("2".equals(attach)) {
            System.out.print("微信分享纯图片到好友");
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(umImage)
                    .setCallback(listener)
                    .share();
        } else {
            System.out.print("微信分享纯图片到朋友圈");
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(umImage)
                    .setCallback(listener)
                    .share();
        }
    }

}
