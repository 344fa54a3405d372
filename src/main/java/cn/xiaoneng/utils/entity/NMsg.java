/*
 * Plain data holder for one chat message: every field is public and mutable, so callers fill and
 * read it directly, and only msgID can be set through a constructor.
 */
package cn.xiaoneng.utils.entity;

/**
 * 聊窗中的一条消息。msgType: 11 文本, 12 图片, 13 语音, 14 视频, 15 超媒体, 17 文件, 10086 预知;
 * superMsgType: 0 系统行, 1 访客发出, 2 收到; sendStatus: 0 发送中, 1 成功, 2 失败。
 */
public class NMsg {
    public String msgID;
    public String msgContent;
    public int msgType;
    public long msgTime;
    public int superMsgType;
    public String converID;
    public String fromUser;
    public String toUser;
    public String userName;
    public int sys;
    public int sendStatus;
    public int progress;
    public int position;
    public String thumbUrl;
    public String sourceUrl;
    public String thumbPath;
    public String filePath;
    public String picPath;
    public String picName;
    public String videoPath;
    public String videoUrl;
    public String filesize;
    public float duration;
    public boolean isNewMsg;
    public String hyperhtml;
    public String hyperurl;
    public String hypertext;
    public int isemotion;
    public String extension;
    public String baseName;

    public NMsg() {
    }

    public NMsg(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        // Only the identity, type, direction, time, send status and content are printed; the path,
        // URL and media fields are left out.
        return "NMsg [msgID=" + msgID + ", msgType=" + msgType + ", superMsgType=" + superMsgType
                + ", msgTime=" + msgTime + ", sendStatus=" + sendStatus + ", msgContent=" + msgContent + "]";
    }
}
