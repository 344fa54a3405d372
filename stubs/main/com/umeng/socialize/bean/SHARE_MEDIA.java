// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served: the share
// platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
