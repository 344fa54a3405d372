/*
 * Singleton that fetches a template list from a given URL with HTTP GET. It turns the returned
 * JSON array into TemplateIdInfo objects, keeping all entries except those whose status is exactly
 * 0.
 */
package cn.xiaoneng.conversation.restful.templateid;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.utils.NtLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateidManager {
    private static TemplateidManager templateidManager = null;

    private TemplateidManager() {

    }

    public static TemplateidManager getInstance() {
        if (templateidManager == null) {
            templateidManager = new TemplateidManager();
        }
        return templateidManager;
    }

    /**
     * Drops the static instance so the next getInstance call creates a fresh one.
     */
    public void destroyInstatnce() {
        if (templateidManager != null) {
            templateidManager = null;
        }
    }

    /**
     * Returns null when the response body is empty; because the list exists before parsing starts,
     * a JSON error midway returns the entries read so far rather than null.
     */
    public List<TemplateIdInfo> getTemplateidInfo(String url) {
        Map<String, String> resultmap = NHttpUitls.getInstance().doGet(url);
        NtLog.i_ui("TemplateidManager", "获取templateids,url = " + url + "  result = " + resultmap.toString());
        String resultmsg = resultmap.get("10");
        List<TemplateIdInfo> list = null;
        if (!TextUtils.isEmpty(resultmsg)) {
            list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(resultmsg);
                for (int i = 0; i < array.length(); i++) {
                    TemplateIdInfo templateIdInfo = new TemplateIdInfo();
                    JSONObject object = array.getJSONObject(i);
                    templateIdInfo.templateid = object.optString("templateid", "");
                    templateIdInfo.templatename = object.optString("name", "");
                    // A missing status defaults to -1, so such entries are kept; e.g. statuses 1,
                    // 0 and absent yield two entries.
                    templateIdInfo.templatestatus = object.optInt("status", -1);
                    if (templateIdInfo.templatestatus != 0) {
                        list.add(templateIdInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
