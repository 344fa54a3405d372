// Stand-in for the doudizhu (landlord) game plugin (com.bridaro.game.ddz.*), which is not served: what the game asks of its host app (the host implements
// it and registers it with DDZComponent).
package com.bridaro.game.ddz.plugin;

import android.app.Activity;
import android.content.Intent;

public interface UserInfoInterface {

    void register(Object target);

    void unregister(Object target);

    void getUserInfo(int uid, GenericsResponseListener listener);

    void coinChanged();

    String getScaleImageUrl(String url, int width, int height);

    String getToken();

    String getUrl(String serverName);

    /** The result arrives through the listener. */
    String getCoin(GenericsResponseListener listener);

    void makePay(Activity activity);

    void gotoPay(Activity activity);

    void registPayEventCallback(GenericsResponseListener callback);

    void unRegistPayEventCallback();

    void wxShare(Activity activity, String shareData);

    void wxShareImg(Activity activity, String shareData);

    void registerShareCallback(ShareStatusListener callback);

    void unRegistShareCallback();

    void send(String protocolType, String jsonParams);

    void send(String protocolType, String jsonParams, SendCallBack sendBack);

    void subscribe(String topicName);

    void registMessageCallback(MessageListener callback);

    void unRegistMessageCallback();

    void registerConnectionCallback(ConnectionListener callback);

    void unRegistConnectionCallback();

    void registNetwordChangeListener(NetwordChangeListener callback);

    void registHeartBeatStatus(HeartBeatListener callback);

    void unregistHeartBeatStatus();

    void onNewIntent(Activity activity, Intent intent);

    void gotoPage(Activity activity, String path);

    void StartChat(Activity activity, String settingId, String goodsId);

    void ExitGame(Activity activity);

    void ReStartGame(Activity activity);

    boolean isDebug();

    boolean isTest();

    interface GenericsResponseListener {
        void onStart();

        void onSuccess(String result);

        void onFail(int code, String failedMsg);

        void onCancel();
    }

    interface MessageListener {
        void onMessage(String message);
    }

    interface ConnectionListener {
        void connected();

        void disconnected();
    }

    interface ShareStatusListener {
        void shareSuccess();

        void shareFailed();

        void shareCancel();
    }

    interface NetwordChangeListener {
        void networkSuccess(boolean connected);

        void networkFailed();
    }

    interface HeartBeatListener {
        void HeartBeatSuccess();

        void HeartBeatFailed();

        void HeartBeatSend();

        void HeartBeatReceive();
    }
}
