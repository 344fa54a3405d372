/*
 * Turns the share SDK's three outcome callbacks into EventBus posts. Each callback posts its
 * outcome event carrying the platform, then a ShareResultEvent, so listeners that only need to
 * know that a share ended can subscribe to the latter.
 */
package com.wellara.trivia.share.util;

import com.wellara.trivia.share.event.ShareResultEvent;
import com.wellara.trivia.share.payload.ShareChannel;
import com.wellara.trivia.share.payload.ShareTarget;
import com.wellara.trivia.share.payload.ShareTextTarget;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

/**
 * Posts how a share ended, as WeChatShareHelper does (ShareChannel = success, ShareTextTarget =
 * error, ShareTarget = cancel), then ShareResultEvent.
 */
public class ShareResultPoster implements UMShareListener {

    @Override
    public void onResult(SHARE_MEDIA platform) {
        EventBus.getDefault().post(new ShareChannel(platform));
        EventBus.getDefault().post(new ShareResultEvent());
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // String.valueOf gives "null" for a missing throwable, otherwise the throwable's toString.
        EventBus.getDefault().post(new ShareTextTarget(platform, String.valueOf(t)));
        EventBus.getDefault().post(new ShareResultEvent());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        EventBus.getDefault().post(new ShareTarget(platform));
        EventBus.getDefault().post(new ShareResultEvent());
    }
}
