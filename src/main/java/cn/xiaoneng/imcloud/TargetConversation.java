/*
 * Sorts arriving IM messages by subtype. Subtype 11 delivers the content text to SDKCoreManager as
 * a received message, and subtype 41 reports its target id to onSendMsgStatus.
 */
package cn.xiaoneng.imcloud;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.network.message.NIMMessage;

/**
 * 会话消息回调，处理消息的发送和接收
 */
public class TargetConversation
{
    private static TargetConversation target = null;

    public static TargetConversation getInstance()
    {
        if (target == null)
        {
            target = new TargetConversation();
        }
        return target;
    }

    private TargetConversation()
    {

    }

    public void onReceiveMsg(NIMMessage message)
    {
        // Subtypes other than 11 and 41 are ignored, as is a subtype-41 message without a target
        // id.
        switch (message.getSubType())
        {
            case 11:
                String text = message.getContentString();
                SDKCoreManager.getInstance().receiveMessage(text);
                break;

            case 41:
                if (message.getTargetid()!= null)
                {
                    // 消息发送成功的回调
                    SDKCoreManager.getInstance().onSendMsgStatus(message.getTargetid());
                }
                break;
        }
    }

}
