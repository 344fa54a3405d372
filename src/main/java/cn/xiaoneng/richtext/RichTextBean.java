/*
 * Turns a chat message into a JSON array of display blocks, each holding text, a font size and a
 * style list stored as a string. Input without the word blocks, or that is not a JSON object,
 * becomes one block at size 14 whose single style range covers all of its text. A JSON document
 * with a blocks array yields one block per entry: the block type picks the size, and the first
 * entity range of a block can add an image source or link url from the top-level entityMap.
 * tryParse lets parseRichText test for a JSON object without throwing.
 */
package cn.xiaoneng.richtext;

import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.utils.NtLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTextBean {

    /**
     * Converts a message into an array of block objects with text, textSize and textStyles.
     * Returns null for empty input, an empty blocks array or any parse failure of the blocks.
     */
    public JSONArray parseRichText(String message) {

        try {

            if(TextUtils.isEmpty(message)){
                return null;
            }

            // Input without the word blocks, or that is not a JSON object, becomes a single block. The input is either plain text
            // or a JSON object whose message field holds the text.
            if (!message.contains("blocks") || tryParse(message) == null) {

                JSONArray jsoa = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                // Text is taken from the message field only when the input also parses as a JSON
                // object; otherwise the raw input is kept. For example {"message":"hi"} gives text
                // "hi", and a missing field gives "".
                if (message.contains("message")) {

                    Log.i("sysmsg", message);

                    JSONObject jso = tryParse(message);
                    if (jso != null) {
                        message = jso.optString("message", "");
                    }

                    jsonObject.put("text", message);
                }else{
                    jsonObject.put("text", message);
                }

                JSONArray inlineStyleRangesDefault = new JSONArray();

                JSONObject inlineStyleRangesJsonDefault = new JSONObject();
                inlineStyleRangesJsonDefault.put("offset",0);
                // The length is read after message may have been replaced, so the range covers the
                // extracted text: "hello" gives offset 0 and length 5.
                inlineStyleRangesJsonDefault.put("length",message.length());

                inlineStyleRangesDefault.put(inlineStyleRangesJsonDefault);

                jsonObject.put("textSize",14);
                jsonObject.put("textStyles", inlineStyleRangesDefault.toString());

                jsoa.put(jsonObject);

                return jsoa;
            } else {

                // This branch runs only once the input has parsed as an object containing the word
                // blocks. If blocks is missing or not an array, getJSONArray throws and the outer
                // catch returns null.
                JSONObject jso = new JSONObject(message);
                JSONArray blocks = jso.getJSONArray("blocks");
                if (blocks.length() == 0) {
                    return null;
                }

                JSONArray jsoa = new JSONArray();

                for (int i = 0, len = blocks.length(); i < len; i++) {

                    JSONObject jsoO = new JSONObject();
                    JSONObject jsonObject = blocks.getJSONObject(i);

                    String text = jsonObject.optString("text");
                    String type = jsonObject.optString("type");
                    // Unknown or absent types keep size 14, as do unstyled and header-five.
                    // Headers one to four step down from 22 to 16, and header-six is 12.
                    int textSize = 14;
                    if ("unstyled".equals(type)) {
                        textSize = 14;
                    } else if ("header-one".equals(type)) {
                        textSize = 22;
                    } else if ("header-two".equals(type)) {
                        textSize = 20;
                    } else if ("header-three".equals(type)) {
                        textSize = 18;
                    } else if ("header-four".equals(type)) {
                        textSize = 16;
                    } else if ("header-five".equals(type)) {
                        textSize = 14;
                    } else if ("header-six".equals(type)) {
                        textSize = 12;
                    }

                    // When a block has no inlineStyleRanges, the textStyles key is left out of its
                    // output, unlike the plain-text branch.
                    JSONArray inlineStyleRanges = null;
                    if (jsonObject.has("inlineStyleRanges")) {
                        inlineStyleRanges = jsonObject.getJSONArray("inlineStyleRanges");
                    }

                    String richType = "";
                    String data = "";
                    // If entityRanges, entityMap or the keyed entry is missing, this inner catch
                    // keeps the block with an empty richType and empty data.
                    try {
                        JSONArray entityRangesJSONArray = jsonObject.getJSONArray("entityRanges");

                        if (entityRangesJSONArray.length() != 0) {

                            // Only the first entity range is used. Its key, 0 when absent, is
                            // turned into a string to index entityMap, so key 3 looks up "3".
                            JSONObject entityRangesJSONObject = entityRangesJSONArray.getJSONObject(0);

                            int key = entityRangesJSONObject.optInt("key");

                            JSONObject entityMap = jso.getJSONObject("entityMap");

                            JSONObject object = entityMap.getJSONObject(key + "");

                            richType = object.optString("type");

                            // Entity types other than image and link keep their richType but leave
                            // data empty.
                            if ("image".equals(richType)) {
                                data = object.getJSONObject("data").optString("src");
                            } else if ("link".equals(richType)) {
                                data = object.getJSONObject("data").optString("url");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    jsoO.put("text", text);
                    jsoO.put("textSize", textSize);
                    if (inlineStyleRanges != null) {
                        jsoO.put("textStyles", inlineStyleRanges.toString());
                    }
                    jsoO.put("richType", richType);
                    jsoO.put("data", data);

                    jsoa.put(jsoO);

                    NtLog.i_ui("富文本消息，parseRichText,jsoa=" + jsoa.toString()+",jsoO="+jsoO.toString());
                }

                return jsoa;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for any string that does not parse as a JSON object, including arrays and plain
     * text.
     */
    private JSONObject tryParse(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }
}
