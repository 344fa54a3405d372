/*
 * Plain holder of one quick-reply entry's fields, with no behavior.
 */
package cn.xiaoneng.settings;

/**
 * 快捷回复条目。
 */
public class NFastResponseChildren {
    public String itemId;
    public String groupId;
    public String siteid;
    public String title;
    public String response;
    public int type;
    public int level;
    public int rank;
    public long createrTime;
}
