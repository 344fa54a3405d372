/*
 * Plain holder of one summary item's fields, with no behavior: ids and text as strings, flags and
 * ordering as ints, and times as long values.
 */
package cn.xiaoneng.settings;

/**
 * 会话小结项 (设置服务 /summary)。
 */
public class NConversationSummary {
    public String summaryid;
    public String parentid;
    public String siteid;
    public String content;
    public String children;
    public String creater;
    public String updater;
    public boolean isCommon;
    public int rank;
    public int type;
    public long createdTime;
    public long updatedTime;
    public long startTime;
    public long stopTime;
}
