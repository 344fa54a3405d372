/*
 * Keeps the SDK's global configuration in static fields and caches one GlobalUtil per siteId. init
 * validates and stores the config, sets siteId and sets appStatus to 1. After that, getGlobalUtil
 * lazily creates the instance for the current siteId, copying serverHeader and clientType into it.
 * Before a successful init, getGlobalUtil returns null.
 */
package cn.xiaoneng.utils.base;

import android.content.Context;
import android.text.TextUtils;

import cn.xiaoneng.push.PushManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * GlobalUtil 工厂，按 siteId 缓存实例
 *
 */
public class GlobalUtilFactory {

    public static int appStatus = -1;
    private static Map<String, GlobalUtil> GlobalUtilMap = new HashMap<>();
    private static GlobalConfig configs;
    public static String pushType;
    public static String siteId;
    public static Context appContext;
    public static boolean isStopPush;

    public static String xfyunAppKey = "YOUR_XFYUN_APPID";//科大讯飞key
    public static boolean pushEnable = false;//远程推送开关    默认关闭

    public static boolean init(GlobalConfig globalConfig) {

        // A null config or an empty serverHeader or siteId is rejected, and the earlier configs,
        // siteId and appStatus stay unchanged.
        if (globalConfig == null
                || TextUtils.isEmpty(globalConfig.serverHeader)
                || TextUtils.isEmpty(globalConfig.siteId)) {
            return false;
        }
        configs = globalConfig;
        siteId = configs.siteId;
        appStatus = 1;
        return true;
    }

    public static GlobalUtil getGlobalUtil() {
        GlobalUtil instance = null;
        if (configs == null || TextUtils.isEmpty(siteId)) {
            return instance;
        }

        instance = GlobalUtilMap.get(siteId);
        if (instance == null) {
            instance = new GlobalUtil();
            // These values are copied only when the instance is created. A later init with a new
            // serverHeader for the same siteId leaves the cached instance's value as it was.
            instance.serverHeader = configs.serverHeader;
            instance.clientType = configs.clientType;
            GlobalUtilMap.put(siteId, instance);
        }
        return instance;
    }

    public static boolean checkPushEnable() {
        // True only when a push manager exists and the pushEnable switch is on.
        if (PushManagerFactory.getInstance() != null && pushEnable) {
            return true;
        }
        return false;
    }
}
