/*
 * Callback set through which the chat core pushes events to the chat screen. The events cover
 * message list and history refreshes, send status, queue position, evaluation results and
 * invitations, transfer tips, settings and conversation info, and navigation to hyper-media pages
 * or leaving a message.
 */
package cn.xiaoneng.chatuicore;

import android.content.Intent;

import cn.xiaoneng.utils.entity.NMsg;

import java.util.List;

/**
 * Each method returns nothing, so implementers only react. Arguments arrive as plain values such
 * as ids, counts, timestamps and URLs, except for NMsg lists and an Intent for opening a page.
 */
public interface XNChatUICoreListener {

    // 前往留言
    public void notifyEnterLeavmsg();

    // 刷新底部超媒体
    public void notifyRreshButtomHyperMedia(String img_url, String link_url);

    // 发送状态
    public void notifySendStatus(boolean succ);

    // 通知ui 数据列表更新
    public void onNotifyFreshListview(List<NMsg> msgList, NMsg nMsg, int editAck);

    // 评价结果通知
    public void onNotifyEvaluatedResult(int optionEvaluatedResult, String s, long systemTime);

    // 更新聊天区的历史记录
    public void onNotifyFreshHistoryMsg(boolean isFromCustomer, long afid);

    // 显示商品信息
    public void showGoods(String urlInfo);

    // 排队信息通知
    public void onNotifyQueueInfo(String site_id, int visitor_id, int position_num, int total_num, String content_order, String encrypt);

    // 通知页面刷新设置信息
    public void onNotifySettingsInfo(String systemtime, String systemtime2, String tipswords);

    // 访客状态通知
    public void onNotifyVistorStatus(int retCode);

    // 转接结果
    public void sendTransferResult(int isSuccessRemind, String s);

    // 显示转接提示
    public void onShowTransferTip(String tips, int peopleCount, String conversationInfo);

    // 通知会话信息
    void onNotifyConversationInfo(String usertype, int msgTypeE, int clientTypeU);

    // 通知打开超媒体页面
    public void onNotifyOpenHyperPage(Intent intent);

    // 刷新聊天列表
    public void refreshListView();

    // 通知邀请评价
    public void onNotifyInviteEvaluate(String countInfo);
}
