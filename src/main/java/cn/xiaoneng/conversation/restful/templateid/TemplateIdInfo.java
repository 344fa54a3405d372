/*
 * Plain holder for one reception group's id, name and status, with a toString that prints all
 * three fields.
 */
package cn.xiaoneng.conversation.restful.templateid;

/**
 * 接待组信息
 */
public class TemplateIdInfo {
    public String templateid;
    public String templatename;
    public int templatestatus;

    @Override
    public String toString() {
        return "TemplateIdInfo [templateid=" + templateid + ", templatename=" + templatename
                + ", templatestatus=" + templatestatus + "]";
    }
}
