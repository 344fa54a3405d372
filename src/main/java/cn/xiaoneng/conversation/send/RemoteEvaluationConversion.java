/*
 * Builds an evaluation submission. The constructor keeps the type, the remark and the items.
 * createMsg4Send assembles a body holding converid, type, remark and an evaluation array of
 * title/value pairs, then passes it to the inherited ntEvaluation.
 */
package cn.xiaoneng.conversation.send;

import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交会话评价。
 */
public class RemoteEvaluationConversion extends BaseMsg {

    private final int type;
    private final String remark;
    private final NtEvaluation[] evaluations;

    public RemoteEvaluationConversion(String converId, int type, String remark, NtEvaluation... evaluations) {
        m = NMsgCode.remoteEvaluationConversion;
        converid = converId;
        this.type = type;
        this.remark = remark;
        // The array is kept by reference, so changes made to it before createMsg4Send appear in
        // the sent items.
        this.evaluations = evaluations;
    }

    @Override
    public String createMsg4Send() {
        JSONObject body = new JSONObject();
        try {
            body.put("converid", converid);
            body.put("type", type);
            body.put("remark", remark);
            JSONArray array = new JSONArray();
            // A null array and null items are skipped; when none are left, evaluation is sent as
            // an empty array.
            if (evaluations != null) {
                for (NtEvaluation evaluation : evaluations) {
                    if (evaluation != null) {
                        JSONObject item = new JSONObject();
                        item.put("title", evaluation.title);
                        item.put("value", evaluation.value);
                        array.put(item);
                    }
                }
            }
            body.put("evaluation", array);
        } catch (Exception e) {
            // A JSONException here only prints a trace, and the partly filled body is still passed
            // to ntEvaluation.
            e.printStackTrace();
        }
        return ntEvaluation(body);
    }

    /**
     * 一项评价: 评价项名称与所选值
     */
    public static class NtEvaluation {
        public String title;
        public String value;

        @Override
        public String toString() {
            return "NtEvaluation [title=" + title + ", value=" + value + "]";
        }
    }
}
