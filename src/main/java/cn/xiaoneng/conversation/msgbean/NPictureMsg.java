/*
 * Holds the fields of an image message and builds the JSON content for one. createPicMsg uses only
 * its arguments, never these fields.
 */
package cn.xiaoneng.conversation.msgbean;

import org.json.JSONObject;

/**
 * 图片消息体实例
 */
public class NPictureMsg {
    public String picturesource;	// 图片源数据
    public String picturethumb;     // 缩略图URL
    public String picturename;      // 图片名字
    public String filesize;         // 图片大小
    public String picturetype;
    public int isemotion;
    public String picturethumblocal;
    public String picturelocal;     // 本地图片的路径
    public String basemessage;      // 图片消息的base64编码

    /**
     * 创建图片消息
     */
    public String createPicMsg(String url, String realurl,String name,String size) {
        String picMsg = "";
        // On any exception the stack trace is printed and the empty string is returned.
        try {
            JSONObject jso = new JSONObject();
            jso.put("url",url);
            // realurl is stored under the key "sourceurl", while url keeps the key "url".
            jso.put("sourceurl", realurl);
            jso.put("name",name);
            jso.put("size",size);

            picMsg = jso.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return picMsg;
    }
}
