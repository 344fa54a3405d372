/*
 * Plain mutable IM envelope. It holds routing fields (message id, users, conversations), a type
 * and subtype, a version number and payload text fields, each with a getter and setter. toString
 * prints most fields for logging but leaves out expire and validtime.
 */
package cn.xiaoneng.network.message;

/**
 * IM 信封。type: 0 握手, 1 心跳, 2 断开, 5 信令, 6 文档, 8 回执; subType 为各类内的子类型。
 * 负载字段默认为空串 (protobuf 的 setter 不接受 null), 头部字段默认为 null。
 */
public class NIMMessage {
    /**
     * Envelope category; subType is read within the category set here.
     */
    private int type;
    private int subType;
    private String messageid;
    private String fromUser;
    private String toUser;
    private String fromConversation;
    private String toConversation;
    private String targetid = "";
    /**
     * Version number; 0 until set.
     */
    private long versionid;
    private String expire = "";
    private String validtime = "";
    /**
     * content and contentString are separate payloads; setting one does not change the other.
     */
    private String content = "";
    private String contentString = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getFromConversation() {
        return fromConversation;
    }

    public void setFromConversation(String fromConversation) {
        this.fromConversation = fromConversation;
    }

    public String getToConversation() {
        return toConversation;
    }

    public void setToConversation(String toConversation) {
        this.toConversation = toConversation;
    }

    public String getTargetid() {
        return targetid;
    }

    /**
     * Stores the value as given, including null, which replaces the empty-string default.
     */
    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public long getVersionid() {
        return versionid;
    }

    public void setVersionid(long versionid) {
        this.versionid = versionid;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    /**
     * Used for logging; header fields that were never set print as the word null.
     */
    @Override
    public String toString() {
        return "NIMMessage [type=" + type + ", subType=" + subType + ", messageid=" + messageid
                + ", fromUser=" + fromUser + ", toUser=" + toUser + ", fromConversation=" + fromConversation
                + ", toConversation=" + toConversation + ", targetid=" + targetid + ", versionid=" + versionid
                + ", content=" + content + ", contentString=" + contentString + "]";
    }
}
