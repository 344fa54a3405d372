/*
 * Serializable field holder for one form item, filled and read through its public fields, with no
 * logic of its own.
 */
package cn.xiaoneng.conversation.msgutil;

import java.io.Serializable;

/**
 * 留言表单的一项 (聊窗设置 leaveMsg.params)。
 */
public class LeaveMsgSettingBody implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    /**
     * 1 必填
     */
    public int required;
    /**
     * 1 显示
     */
    public int show;
    public String value;
    public String message;
}
