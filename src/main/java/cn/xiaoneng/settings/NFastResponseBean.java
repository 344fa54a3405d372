/*
 * Plain holder of one quick-reply group, with no behavior: the group's own fields plus its entries
 * in fastResponses.
 */
package cn.xiaoneng.settings;

import java.util.List;

/**
 * 快捷回复分组 (设置服务 /fastResponse)。
 */
public class NFastResponseBean {
    public String groupId;
    public String groupName;
    public String templateid;
    public String userid;
    public String remark;
    public String updater;
    public int level;
    public long createrTime;
    public long updateTime;
    public List<NFastResponseChildren> fastResponses;
}
