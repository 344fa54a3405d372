package cn.xiaoneng.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.xiaoneng.api.impl.XNSDKUICore;
import cn.xiaoneng.api.inf.outer.OnPlusFunctionClickListener;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.manager.bean.ChatParamsBody;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * The chat SDK's entry point for the host app: init, visitor login/logout, permissions and
 * opening the chat window. Calls go to NSDKMsgUtils (and through it to SDKCoreManager).
 */
public class Ntalker {

    /**
     * System property that supplies the enterprise siteId in place of the one the app passes.
     */
    public static final String SETTING_SITE_ID = "ntalker.siteid";
    /**
     * System property that supplies the gate address (serverHeader) in place of the app's init URL.
     */
    public static final String SETTING_SERVER = "ntalker.server";

    static final String CHAT_ACTIVITY = "cn.xiaoneng.newchatwindow.ChatActivity";
    private static final int PERMISSION_REQUEST_CODE = 200;

    private static Ntalker instance = null;

    public static synchronized Ntalker getInstance() {
        if (instance == null) {
            instance = new Ntalker();
        }
        return instance;
    }

    private Ntalker() {
    }

    /**
     * Returns 0 when the SDK takes the config (its outcome is then logged from a worker thread),
     * or 203 when siteId or the server address is empty. The settings ntalker.siteid and
     * ntalker.server, when set, replace the values passed here.
     */
    public int initSDK(Application application, String siteId, String initUrl) {
        GlobalConfig config = new GlobalConfig();
        config.siteId = setting(SETTING_SITE_ID, siteId);
        config.serverHeader = setting(SETTING_SERVER, initUrl);
        config.clientType = 2;
        int code = NSDKMsgUtils.getInstance().init(application, config, new NtalkerCoreCallback() {
            @Override
            public void successed() {
                NtLog.i_logic("Ntalker", "initSDK 成功");
            }

            @Override
            public void failed(int code) {
                NtLog.e_logic("Ntalker", "initSDK 失败 code = " + code);
            }
        });
        NtLog.i_logic("Ntalker", "initSDK siteId = " + config.siteId + " server = " + config.serverHeader
                + " code = " + code);
        return code;
    }

    public void enableDebug(boolean debug) {
        NtLog.setDebug(debug);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            globalUtil.isDebug = debug;
        }
    }

    /**
     * Requests the permissions the user has not granted yet; 0 when all are granted, 1 otherwise.
     */
    public int requestPermissions(Activity activity, String[] permissions) {
        return XNSDKUICore.getInstance().setPermissions(activity, PERMISSION_REQUEST_CODE, permissions);
    }

    /**
     * Visitor login; an empty uid logs in an anonymous visitor. See SDKCoreManager.login for the
     * return codes; the outcome arrives through callback.
     */
    public int login(String uid, String userName, NtalkerCoreCallback callback) {
        return NSDKMsgUtils.getInstance().login(uid, userName, callback);
    }

    public int logout() {
        return NSDKMsgUtils.getInstance().logout();
    }

    /**
     * Opens the chat window; body's settingId becomes the window's templateId, goodsId its goods.
     * Returns -2 (and opens nothing) before a successful initSDK.
     */
    public int startChat(Activity activity, ChatParamsBody body) {
        if (activity == null || GlobalUtilFactory.getGlobalUtil() == null) {
            return -2;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, CHAT_ACTIVITY);
        if (body != null) {
            intent.putExtra("templateId", body.settingId);
            intent.putExtra("goodsId", body.goodsId);
        }
        activity.startActivity(intent);
        return 0;
    }

    public void addPlusFunction(String name, int icon) {
        XNSDKUICore.getInstance().addPlusFunction(name, icon);
    }

    public void setOnPlusFunctionClickListener(OnPlusFunctionClickListener listener) {
        NSDKMsgUtils.getInstance().setOnPlusFunctionClickListener(listener);
    }

    private static String setting(String name, String passed) {
        String value = System.getProperty(name);
        return TextUtils.isEmpty(value) ? passed : value;
    }
}
