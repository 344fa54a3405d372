/*
 * Builds a consultation summary submission. createMsg4Send puts converid and a summary array of
 * summaryid/content pairs into a body, then formats it through the inherited ntEvaluation, as the
 * evaluation submission does.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交咨询总结。
 */
public class RemoteSummaryConversation extends BaseMsg {

    private final NtSummary[] summarys;

    public RemoteSummaryConversation(String converId, NtSummary... summarys) {
        m = NMsgCode.remoteSummaryConversation;
        converid = converId;
        this.summarys = summarys;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            body.put("converid", converid);
            JSONArray array = new JSONArray();
            // A null array and null entries are skipped, so summary may be an empty array. An
            // empty summaryid, as the summary screen sends, still keeps its key in the item.
            if (summarys != null) {
                for (NtSummary summary : summarys) {
                    if (summary != null) {
                        JSONObject item = new JSONObject();
                        item.put("summaryid", summary.summaryid);
                        item.put("content", summary.content);
                        array.put(item);
                    }
                }
            }
            body.put("summary", array);
        } catch (Exception e) {
            // A failed put only prints a trace; whatever the body holds at that point is still
            // sent.
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }

    /**
     * 一条总结: 总结项 id 与内容
     */
    public static class NtSummary {
        public String summaryid;
        public String content;

        @Override
        public String toString() {
            return "NtSummary [summaryid=" + summaryid + ", content=" + content + "]";
        }
    }
}
