// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served: the keys of each
// share platform. A platform without keys cannot be shared to.
package com.umeng.socialize;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class PlatformConfig {

    private static String weixinAppId;
    private static String sinaAppKey;
    private static String qqAppId;

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret) {
        sinaAppKey = appKey;
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        qqAppId = appId;
    }

    /** The app id set for the platform, or null when none was set. */
    public static synchronized String getAppId(SHARE_MEDIA platform) {
        String id;
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                id = weixinAppId;
                break;
            case SINA:
                id = sinaAppKey;
                break;
            default:
                id = qqAppId;
                break;
        }
        return TextUtils.isEmpty(id) ? null : id;
    }
}
