/*
 * Lets React Native JavaScript start social shares to WeChat, WeChat Moments, Weibo, QQ and QZone.
 * gotoShare shares default content chosen by a numeric type. The shareX methods copy fields from a
 * JS object into a MainPageShareInfo and pass it, with the target platform and an optional
 * properties map, to the private share method. Share UI work is moved onto the Android main
 * thread, since bridge methods are called from React Native's own module thread. share then picks
 * a path: a positive icon_type opens an RnBitmapGetDialog, and any other value goes straight to
 * ShareHelper. The single field keeps the latest dialog so a new request can close one still
 * showing.
 */
package com.wellara.trivia.react.transform;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.wellara.trivia.RnBitmapGetDialog;
import com.wellara.trivia.mainpage.model.MainPageShareInfo;
import com.wellara.trivia.share.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import javax.annotation.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class IKCRShareBridgeModule extends ReactContextBaseJavaModule {

    private final static String MODULE = "IKCRShareBridgeModule";

    /**
     * Holds the dialog most recently created by share. It is read and replaced only inside the
     * main-thread task in share.
     */
    private RnBitmapGetDialog rnBitmapGetDialog;

    public IKCRShareBridgeModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return MODULE;
    }

    /**
     * share 1 为分享好友 ，2 为分享朋友圈 ，3 为分享微博
     *
     * @param shareType
     */
    @ReactMethod
    public void gotoShare(final int shareType) {
        // Returns silently when no activity hosts the React view, because the ShareHelper below is
        // built on it.
        final Activity activity = getCurrentActivity();
        if (activity == null)
            return;

        // Emits a dummy value only to move the work onto the main thread. The emitted 0 is
        // ignored, and shareType, captured from the outer call, alone picks the target.
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        shareByType((Integer) o);
                    }

                    public void shareByType(Integer integer) {
                        // The mapping is 1 to WEIXIN, 2 to WEIXIN_CIRCLE and 3 to SINA. Any other
                        // value, such as 0 or 4, shares nothing and reports nothing back.
                        if (shareType == 1) {
                            new ShareHelper(activity).shareDefault(SHARE_MEDIA.WEIXIN);
                        } else if (shareType == 2) {
                            new ShareHelper(activity).shareDefault(SHARE_MEDIA.WEIXIN_CIRCLE);
                        } else if (shareType == 3) {
                            new ShareHelper(activity).shareDefault(SHARE_MEDIA.SINA);
                        }
                    }
                });

    }

    /**
     * 微博分享
     *
     * @param map
     */


    @ReactMethod
    public void shareWeibo(ReadableMap map) {

        // Every key is optional, and an absent key leaves the field with whatever
        // MainPageShareInfo sets by default. shareWechat, shareMoments, shareQQ and shareQZone
        // repeat the same copying, so a new key must be added in all five methods.
        MainPageShareInfo mainPageShareInfo = new MainPageShareInfo();

        if (map.hasKey("title")) {
            mainPageShareInfo.title = map.getString("title");
        }
        if (map.hasKey("content")) {
            mainPageShareInfo.content = map.getString("content");
        }
        if (map.hasKey("url")) {
            mainPageShareInfo.url = map.getString("url");
        }
        if (map.hasKey("icon")) {
            mainPageShareInfo.icon = map.getString("icon");
        }
        if (map.hasKey("template")) {
            try {
                // template decides the path taken in share. A string such as "2" sets icon_type to
                // 2 and leads to the bitmap dialog. A non-numeric value such as "x" throws
                // NumberFormatException, which is only printed, and icon_type stays unchanged.
                mainPageShareInfo.icon_type = Integer.parseInt(map.getString("template"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.hasKey("android_rte_content")) {
            mainPageShareInfo.android_rte_content = map.getString("android_rte_content");
        }

        // properties stays null when absent. share passes it only to RnBitmapGetDialog, so it has
        // no effect on the direct ShareHelper path.
        ReadableMap properties = null;
        if (map.hasKey("properties")) {
            properties = map.getMap("properties");
        }

        share(mainPageShareInfo, SHARE_MEDIA.SINA, properties);
    }

    /**
     * 微信分享
     *
     * @param map
     */
    @ReactMethod
    public void shareWechat(ReadableMap map) {

        // Copies fields exactly as shareWeibo does, then targets WEIXIN.
        MainPageShareInfo mainPageShareInfo = new MainPageShareInfo();

        if (map.hasKey("title")) {
            mainPageShareInfo.title = map.getString("title");
        }
        if (map.hasKey("content")) {
            mainPageShareInfo.content = map.getString("content");
        }
        if (map.hasKey("url")) {
            mainPageShareInfo.url = map.getString("url");
        }
        if (map.hasKey("icon")) {
            mainPageShareInfo.icon = map.getString("icon");
        }
        if (map.hasKey("template")) {
            try {
                mainPageShareInfo.icon_type = Integer.parseInt(map.getString("template"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.hasKey("android_rte_content")) {
            mainPageShareInfo.android_rte_content = map.getString("android_rte_content");
        }

        ReadableMap properties = null;
        if (map.hasKey("properties")) {
            properties = map.getMap("properties");
        }

        share(mainPageShareInfo, SHARE_MEDIA.WEIXIN, properties);

    }



    /**
     * 分享微信朋友圈
     * @param map
     */
    @ReactMethod
    public void shareMoments(ReadableMap map) {

        // Copies fields exactly as shareWeibo does, then targets WEIXIN_CIRCLE.
        MainPageShareInfo mainPageShareInfo = new MainPageShareInfo();

        if (map.hasKey("title")) {
            mainPageShareInfo.title = map.getString("title");
        }
        if (map.hasKey("content")) {
            mainPageShareInfo.content = map.getString("content");
        }
        if (map.hasKey("url")) {
            mainPageShareInfo.url = map.getString("url");
        }
        if (map.hasKey("icon")) {
            mainPageShareInfo.icon = map.getString("icon");
        }
        if (map.hasKey("template")) {
            try {
                mainPageShareInfo.icon_type = Integer.parseInt(map.getString("template"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.hasKey("android_rte_content")) {
            mainPageShareInfo.android_rte_content = map.getString("android_rte_content");
        }

        ReadableMap properties = null;
        if (map.hasKey("properties")) {
            properties = map.getMap("properties");
        }

        share(mainPageShareInfo, SHARE_MEDIA.WEIXIN_CIRCLE, properties);

    }

    /**
     * 分享QQ好友
     *
     * @param map
     */
    @ReactMethod
    public void shareQQ(ReadableMap map) {

        // Copies fields exactly as shareWeibo does, then targets QQ.
        MainPageShareInfo mainPageShareInfo = new MainPageShareInfo();

        if (map.hasKey("title")) {
            mainPageShareInfo.title = map.getString("title");
        }
        if (map.hasKey("content")) {
            mainPageShareInfo.content = map.getString("content");
        }
        if (map.hasKey("url")) {
            mainPageShareInfo.url = map.getString("url");
        }
        if (map.hasKey("icon")) {
            mainPageShareInfo.icon = map.getString("icon");
        }
        if (map.hasKey("template")) {
            try {
                mainPageShareInfo.icon_type = Integer.parseInt(map.getString("template"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.hasKey("android_rte_content")) {
            mainPageShareInfo.android_rte_content = map.getString("android_rte_content");
        }

        ReadableMap properties = null;
        if (map.hasKey("properties")) {
            properties = map.getMap("properties");
        }

        share(mainPageShareInfo, SHARE_MEDIA.QQ, properties);

    }


    /**
     * 分享QQ空间
     *
     * @param map
     */
    @ReactMethod
    public void shareQZone(ReadableMap map) {
        // Copies fields exactly as shareWeibo does, then targets QZONE.
        MainPageShareInfo mainPageShareInfo = new MainPageShareInfo();
        if (map.hasKey("title")) {
            mainPageShareInfo.title = map.getString("title");
        }
        if (map.hasKey("content")) {
            mainPageShareInfo.content = map.getString("content");
        }
        if (map.hasKey("url")) {
            mainPageShareInfo.url = map.getString("url");
        }
        if (map.hasKey("icon")) {
            mainPageShareInfo.icon = map.getString("icon");
        }
        if (map.hasKey("template")) {
            try {
                mainPageShareInfo.icon_type = Integer.parseInt(map.getString("template"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (map.hasKey("android_rte_content")) {
            mainPageShareInfo.android_rte_content = map.getString("android_rte_content");
        }

        ReadableMap properties = null;
        if (map.hasKey("properties")) {
            properties = map.getMap("properties");
        }

        share(mainPageShareInfo, SHARE_MEDIA.QZONE, properties);

    }


    /**
     * Returns the base class result unchanged, so this module adds no constants of its own for
     * JavaScript.
     */
    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }


    /**
     * Dispatches one share request. The activity is checked here, but both scheduled tasks call
     * getCurrentActivity again when they run on the main thread instead of capturing it now.
     */
    private void share(final MainPageShareInfo mainPageShareInfo, final SHARE_MEDIA shareType, final ReadableMap properties) {

        if (getCurrentActivity() == null)
            return;

        // For example, template "1" gives icon_type 1 and takes the dialog branch, while 0 or a
        // negative value goes directly to ShareHelper.share.
        if (mainPageShareInfo.icon_type > 0) {
            // The dialog work is scheduled on a main-thread worker because creating and showing a
            // dialog must happen on that thread.
            AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    // Closes a dialog left open by an earlier request before the field is
                    // overwritten, so only one share dialog is shown at a time.
                    if (rnBitmapGetDialog != null && rnBitmapGetDialog.isShowing()) {
                        rnBitmapGetDialog.dismiss();
                    }
                    rnBitmapGetDialog = new RnBitmapGetDialog(getCurrentActivity(), mainPageShareInfo, shareType, properties);
                    rnBitmapGetDialog.show();
                }
            });

        } else {
            // Moves to the main thread with a dummy value, as gotoShare does. performShare ignores
            // the 0 and uses the captured shareType and mainPageShareInfo.
            Observable.just(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            performShare((Integer) o);
                        }

                        public void performShare(Integer integer) {
                            new ShareHelper(getCurrentActivity()).share(shareType, mainPageShareInfo);
                        }
                    });
        }

    }
}
