/*
 * Core SDK operations, each returning an int code: init with a config, login and logout, starting
 * a chat, recording trail actions, and teardown through destroyNSDK and removeListener. init and
 * login also report their outcome asynchronously through NtalkerCoreCallback.
 */
package cn.xiaoneng.manager.io;

import android.content.Context;

import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.base.GlobalConfig;

/**
 * SDK 核心对外的操作。
 */
public interface OnNSDKListener {

    int init(Context context, GlobalConfig config, NtalkerCoreCallback resultListener);

    int destroyNSDK();

    void removeListener();

    int login(String uid, String uname, NtalkerCoreCallback loginResult);

    int logout();

    int startChat();

    int startAction(TrailType trailType, TrailCollector... trailCollectors);
}
