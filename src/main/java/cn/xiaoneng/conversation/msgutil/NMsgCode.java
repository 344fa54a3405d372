/*
 * Integer message-code constants in two consecutive blocks. The request codes occupy 4001 to 4019
 * and the notification codes 5001 to 5017, each code one greater than the one before it.
 */
package cn.xiaoneng.conversation.msgutil;

/**
 * IM 文档消息 head.m (应答时为顶层 m) 的消息码。
 * 4xxx 为访客端发出的请求, 5xxx 为服务端的通知; 本机的替身服务端用同一套值。
 */
public class NMsgCode {
    // 请求
    public static final int remoteRequestChat = 4001;
    /**
     * Each value here is a compile-time constant, so code that uses it embeds the number and must
     * be rebuilt if the number changes.
     */
    public static final int remoteSendMessage = 4002;
    public static final int remoteEnterConversation = 4003;
    public static final int remoteExitConversation = 4004;
    public static final int remoteLeaveConversation = 4005;
    public static final int remoteJoinConversation = 4006;
    public static final int remoteExitQueue = 4007;
    public static final int remoteChangeUserStatus = 4008;
    public static final int remoteGetUser = 4009;
    public static final int remoteGetUserConversation = 4010;
    public static final int remoteGetUserHistoryConversions = 4011;
    public static final int remoteGetPendingConversation = 4012;
    public static final int remoteOnPredictMessage = 4013;
    public static final int remoteEvaluationConversion = 4014;
    public static final int remoteSummaryConversation = 4015;
    public static final int remoteInviteEvaluationConverstion = 4016;
    public static final int remoteRobotSwitchArtificial = 4017;
    public static final int remoteConversationAssociate = 4018;
    /**
     * Last request code; every value from 4001 through 4019 is in use.
     */
    public static final int remoteConversationAssociateResult = 4019;

    // 通知
    public static final int remoteNotifyConversationInformation = 5001;
    /**
     * The notification block runs upward from 5001 with no gaps.
     */
    public static final int remoteNotifyQueueInformation = 5002;
    public static final int remoteNotifySendMessage = 5003;
    public static final int remoteNotifyUserInformation = 5004;
    public static final int remoteNotifyConversationList = 5005;
    public static final int remoteNotifyConversationMemberInfo = 5006;
    public static final int remoteNotifyConversationTerminated = 5007;
    public static final int remoteNotifyOnPredictMessage = 5008;
    public static final int remoteNotifyInviteConversationEvaluation = 5009;
    public static final int remoteNotifySystemMessage = 5010;
    public static final int remoteNotifyUserHistoryConversations = 5011;
    public static final int remoteNotifyGetGroupListResult = 5012;
    public static final int remoteNotifyGetGroupUsersResult = 5013;
    public static final int remoteNotifyCooperate = 5014;
    public static final int remoteNotifyCooperateResult = 5015;
    public static final int remoteNotifyPendingConversation = 5016;
    /**
     * Last notification code; every value from 5001 through 5017 is in use.
     */
    public static final int remoteNotifyRobotSwitchArtiFail = 5017;
}
