/*
 * Agent-side callbacks: incoming message text, changes in IM connection status, and the fetched
 * list of reception groups.
 */
package cn.xiaoneng.manager.io;

import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;

import java.util.List;

/**
 * 客服端 (clientType 1) 的回调。
 */
public interface NWaiterListener {

    void onReceiveMsg(String msg);

    void onIMConnectStatus(int status);

    void onGetTemplateIdInfos(List<TemplateIdInfo> templateIdInfos);
}
