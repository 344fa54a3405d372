/*
 * Declares the callbacks the conversation core offers to the layer above it: hyperlink text
 * handling, push setup and incoming push bundles, IM login with a completion callback, trail
 * collection, and a long run of on-handlers. Most handlers receive one server result as a raw
 * String and leave parsing to the implementer. The settings, leave-message, requesting and IM
 * status handlers take other shapes.
 */
package cn.xiaoneng.manager.io;

import android.content.Context;
import android.os.Bundle;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.trailcollector.TrailCollector;

import java.util.List;

public interface NConverCoreListener {

    void getHyperMsg(String text);
    void sendHyperText(String text);
    void setPushEnable(boolean enable);
    void initNtPush(Context context, PushType pushType);
    void onReceivePushMessage(Bundle bundle);
    void loginIM(NtalkerCoreCallback ncoreback);

    int startPushTrail(TrailCollector... trailCollectors);
    void onUserInformation(String result);
    void onConversationInformation(String result);
    void onQueueInformation(String result);
    void onFastQuestion(String result);
    void onPredictMessage(String result);
    void onConversationCooperate(String result);
    void onConversationCooperateResult(String result);

    void onInviteConversationEvaluation(String result);
    void onUserHistoryConversations(String result);
    void onConversationList(String result);
    void onConversationMemberInfo(String result);
    void onGetGroupListResult(String result);
    void onGetGroupUsersResult(String result);

    void onConversationTerminated(String reason);
    void onSystemMessage(String message);
    void onSettingsInfo(String msg1, String msg2, int msg3, int msg4, String msg5);
    /**
     * Leave-message settings arrive already split into fields, with the body as a list of
     * LeaveMsgSettingBody entries rather than a raw String.
     */
    void  onLeaveMsgInfo(String leaveMsgStartTitle,String leaveMsgHintMsg,int leaveMsgStatus,int needForceEnter
                            ,String hyperText,String leaveMsgTitle, List<LeaveMsgSettingBody> leaveMsgBody);

    void onReceiveMsg(String message);
    void onSendStatus(String message);
    void onRequestingKf();
    void onIMStatus(int message);
    void onRobotSwitchResult(String result);
}
