package cn.xiaoneng.conversation.msgutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject whose put keeps the key when the value is null: a null value is stored as "" instead
 * of removing the key, so every field the SDK builds reaches the server.
 */
public class NJSONObject extends JSONObject {

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return super.put(name, value == null ? "" : value);
    }
}
