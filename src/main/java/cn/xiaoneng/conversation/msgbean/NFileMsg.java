/*
 * Builds the JSON content string for a file message from its url, name and size.
 */
package cn.xiaoneng.conversation.msgbean;

import cn.xiaoneng.conversation.msgutil.NJSONObject;

/**
 * 文件消息体实例
 */
public class NFileMsg {
    public String createFileMsg(String url,String name,String size){
        String fileMsg = "";

        // Any failure while building is printed, and the empty string is returned instead of
        // throwing.
        try{
            NJSONObject jso = new NJSONObject();
            jso.put("url", url);
            jso.put("name", name);
            jso.put("size", size);

            fileMsg = jso.toString();
        }catch(Exception e){
            e.printStackTrace();
        }

        return fileMsg;
    }
}
