package cn.xiaoneng.push;

import android.content.Context;
import android.os.Bundle;

/**
 * 客户端推送通道管理工具类
 * 1、初始化
 * 2、获取推送注册的通道ID
 * 3、停止、恢复推送
 */
public abstract interface IPushManager {

    /**
     * 初始化推送通道
     */
    public abstract void initPush(Context context);

    /**
     * 获取推送通道ID
     */
    public abstract String getDeviceToken(Context context);

    /**
     * 停止推送通道
     */
    public abstract void stopPush(Context context);

    /**
     * 恢复推送通道
     */
    public abstract void resumePush(Context context);


    /**
     * 上报客户端推送通道信息
     */
    public abstract void reportPushInfo(String pushToken, PushType pushType, String applicationContext);

    /**
     * 上报客户端是否启用推送信息
     */
    public abstract void reportDeviceStatus(int deviceStatus, String pushToken, String applicationContext);

    /**
     * 移除指定tocken标识的通道
     */
    public abstract void removeDeviceStatus(String pushToken, String applicationContext);

    /**
     * 接受推送消息
     */
    public abstract void onReceivePushMessage(Bundle bundle);

    /**
     * 通知栏提示信息
     */
    public abstract void showNotify(String title, String content, String sysmsg, int unReadMsg);
}
