/*
 * Asks the setting server for the site's toolbar functions and sets
 * GlobalUtil.isAvailableInviteEvaluate to true only when some item named "evaluate", in any letter
 * case, has enable equal to 1.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 有关SDK的一些设置
 */

public class WaiterSettingManager {

    private static WaiterSettingManager manager = null;

    public static WaiterSettingManager getInstance() {
        if (manager == null) {
            manager = new WaiterSettingManager();
        }
        return manager;
    }

    /***
     * 描述 获取聊窗设置信息
     */
    public void getChatWindowSettings(String msgid) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null)
            return;
        // Reset first, so a missing server map, empty body, non-200 code or parse error leaves
        // invitation to evaluate off.
        globalUtil.isAvailableInviteEvaluate = false;

        String content = "";
        Map<String, String> server = NServersManager.getInstance().getServer();
        if (server != null) { // 先访问网络
            String contentUrl = server.get("setting_server") + "/function/toolbar/" + GlobalUtilFactory.siteId;
            Map<String, String> holder = new HashMap<>();
            holder.put("action", SDKCoreManager.getInstance().getToken());
            Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl, holder);
            NtLog.i_ui("聊窗设置，获取设置result = " + "");
            NtLog.i_ui("聊窗设置  url = " + contentUrl);
            content = result.get("10");
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject info = new JSONObject(content);
                int code = info.optInt("code");
                // Only "code" is checked, not a success flag. A missing "data" array makes
                // length() throw, and the catch leaves the flag false.
                if (200 == code) {
                    JSONArray jData = info.optJSONArray("data");
                    int size = jData.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jItem = jData.optJSONObject(i);
                        String name = jItem.optString("name");
                        int enable = jItem.optInt("enable");
                        // For example, {"name":"Evaluate","enable":1} turns the flag on, while
                        // enable 2 does not. Once any entry sets it, later entries cannot clear
                        // it.
                        if (name.equalsIgnoreCase("evaluate") && enable == 1) {
                            globalUtil.isAvailableInviteEvaluate = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
