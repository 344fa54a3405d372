/*
 * Shares a link card through the share SDK's ShareAction. shareDefault asks ShareManager for the
 * "normal" share config, picks the entry that matches the platform and passes it to share. share
 * builds the title, text, target url and image, then starts the share. A ShareResultPoster is
 * attached as the callback, so outcomes arrive as EventBus events and do not come back through
 * this class.
 */
package com.wellara.trivia.share.util;

import android.app.Activity;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.mainpage.model.MainPageShareInfo;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a link page (title, text, url, icon) to a platform; the outcome is posted by
 * ShareResultPoster.
 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares the entry of the "normal" share config that names this platform (its type), or the
     * first entry.
     */
    public void shareDefault(final SHARE_MEDIA media) {
        ShareManager.getInstance().loadShareData("normal", new ShareManager.ShareCallback<MainPageShareRoot>() {
            @Override
            public void onResult(MainPageShareRoot data) {
                // A config with no entries shares nothing, and no result event is posted.
                if (data.share_list == null || data.share_list.isEmpty()) {
                    return;
                }
                // Falls back to the first entry: for WEIXIN with entries typed qq and weibo, the
                // qq entry is shared.
                MainPageShareInfo chosen = data.share_list.get(0);
                for (MainPageShareInfo info : data.share_list) {
                    // Null entries are skipped, and the match compares against platformName, not
                    // the enum's own name.
                    if (info != null && platformName(media).equals(info.type)) {
                        chosen = info;
                        break;
                    }
                }
                share(media, chosen);
            }
        });
    }

    public void share(SHARE_MEDIA media, MainPageShareInfo info) {
        // A missing activity, platform or entry ends the call silently.
        if (activity == null || media == null || info == null) {
            return;
        }
        // An entry without an icon url uses the launcher icon instead.
        UMImage image = TextUtils.isEmpty(info.icon)
                ? new UMImage(activity, R.drawable.ic_launcher) : new UMImage(activity, info.icon);
        new ShareAction(activity).setPlatform(media)
                .withTitle(info.title)
                .withText(info.content)
                .withTargetUrl(info.url)
                .withMedia(image)
                .setCallback(new ShareResultPoster())
                .share();
    }

    /**
     * The names the share config and the share strip use.
     */
    private static String platformName(SHARE_MEDIA media) {
        // Every platform other than the four listed maps to "qq_zone".
        switch (media) {
            case WEIXIN:
                return "weixin";
            case WEIXIN_CIRCLE:
                return "weixin_circle";
            case SINA:
                return "weibo";
            case QQ:
                return "qq";
            default:
                return "qq_zone";
        }
    }
}
