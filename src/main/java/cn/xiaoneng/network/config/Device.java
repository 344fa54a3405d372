/*
 * Serializes the terminal as JSON with its id and a fixed type of android; id defaults to an empty
 * string rather than null.
 */
package cn.xiaoneng.network.config;

import org.json.JSONObject;

/**
 * 终端信息, 握手时以 JSON 文本发送。
 */
public class Device {
    public String id = "";

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
