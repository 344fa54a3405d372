/*
 * Callback that receives the reception groups as a list of TemplateIdInfo entries in a single
 * call.
 */
package cn.xiaoneng.manager.inf.outer;

import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;

import java.util.List;

/**
 * 接待组列表。
 */
public interface NtalkerGetTemplateIdsCallbak {

    void onGetTemplateIdInfos(List<TemplateIdInfo> templateIdInfos);
}
