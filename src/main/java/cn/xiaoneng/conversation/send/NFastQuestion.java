/*
 * Holds the ids for a fast-question lookup and joins them into a URL-encoded query string.
 */
package cn.xiaoneng.conversation.send;

import java.net.URLEncoder;

/**
 * 常见问题查询的参数串 (siteid, templateid, msgid)。
 */
public class NFastQuestion {
    private final String siteId;
    private final String templateId;
    private final String msgId;

    public NFastQuestion(String siteId, String templateId, String msgId) {
        this.siteId = siteId;
        this.templateId = templateId;
        this.msgId = msgId;
    }

    /**
     * 例如 "siteid=ab_1000&msgid=as1"; 空值不拼入, templateid 由调用方另行追加。
     */
    public String getParam() {
        StringBuilder sb = new StringBuilder();
        append(sb, "siteid", siteId);
        append(sb, "msgid", msgId);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // Null or empty values are skipped, so with siteId empty and msgId "x" the result is just
        // "msgid=x", with no leading ampersand.
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            // If encoding throws, the raw value is appended so the key is still sent.
            sb.append(key).append('=').append(value);
        }
    }
}
