// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which is not served. pay answers in
// Alipay's result format "resultStatus={..};memo={..};result={..}". Nothing is ever paid unless a
// test sets the next status with setNextResultForTest("9000"): by default the user cancels (6001);
// an empty order string is a data-format error (4001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_PAID = "9000";
    public static final String STATUS_DATA_FORMAT_ERROR = "4001";
    public static final String STATUS_USER_CANCEL = "6001";

    private static String nextResultStatus;

    /** The activity Alipay's cashier would show over; the stand-in shows nothing. */
    public PayTask(Activity activity) {
    }

    /** For tests: the status of the next pay, e.g. "9000" (paid) or "4000" (failed). */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status != null ? status : STATUS_USER_CANCEL;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = payV2(orderInfo, isShowPayLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo")
                + "};result={" + result.get("result") + "}";
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = TextUtils.isEmpty(orderInfo) ? STATUS_DATA_FORMAT_ERROR : takeResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memoOf(status));
        // Only a paid order carries the order back as its result.
        result.put("result", STATUS_PAID.equals(status) ? orderInfo : "");
        return result;
    }

    private static String memoOf(String status) {
        if (STATUS_PAID.equals(status)) {
            return "支付成功";
        } else if (STATUS_USER_CANCEL.equals(status)) {
            return "用户取消";
        } else if (STATUS_DATA_FORMAT_ERROR.equals(status)) {
            return "订单参数错误";
        }
        return "支付失败";
    }
}
