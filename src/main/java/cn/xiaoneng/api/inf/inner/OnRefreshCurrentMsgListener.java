/*
 * Callback handed the message list after the current list refreshes.
 */
package cn.xiaoneng.api.inf.inner;

import cn.xiaoneng.utils.entity.NMsg;

import java.util.List;

/**
 * 当前消息列表刷新完成。
 */
public interface OnRefreshCurrentMsgListener {

    void OnRefreshCurrentMsg(List<NMsg> msgList);
}
