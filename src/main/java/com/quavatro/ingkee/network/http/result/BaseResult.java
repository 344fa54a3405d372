/*
 * Result template that HttpClient fills in place from a response. onResponse() resets every field
 * and takes dm_error and error_msg from a JSON object body. When a non-2xx body has no dm_error,
 * it replaces them with the HTTP status. It then calls parse() only for 2xx responses. The many
 * getters are aliases over the same few fields.
 */
package com.quavatro.ingkee.network.http.result;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有结果模板的基类。服务器返回 {"dm_error":0,"error_msg":"", ...模型字段...}，
 * 整个 body 按构造时给的模型类解析成 data。
 * success：收到 2xx 且解析成功；isSuccess：success 且 dm_error == 0。
 */
public class BaseResult<T> {
    private static final Gson GSON = new Gson();

    /** 收到 2xx 响应并解析成功 */
    public boolean success;
    /** success 且 dm_error 为 0 */
    public boolean isSuccess;

    protected T data;

    private final Class<T> modelClass;
    private int errorCode;
    private String errorMessage = "";
    private String responseString;
    private Object params;
    private RequestInfo request;

    public BaseResult(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * 把 body 解析成 data；模型类为 String 时 data 就是 body。子类可改写
     */
    @SuppressWarnings("unchecked")
    public boolean parse(String content, JSONObject json) {
        if (content == null || modelClass == null) {
            return false;
        }
        if (modelClass == String.class) {
            data = (T) content;
            return true;
        }
        try {
            // The whole body, not a nested field, is mapped onto modelClass. A body of null makes
            // Gson return null, which counts as a parse failure.
            data = GSON.fromJson(content, modelClass);
        } catch (JsonParseException e) {
            data = null;
        }
        return data != null;
    }

    /**
     * HttpClient 收到响应后调用：记下原始 body、请求地址和参数，读出 dm_error / error_msg，再 parse
     */
    public void onResponse(String requestUrl, Object params, int httpCode, String body) {
        this.request = new RequestInfo(requestUrl);
        this.params = params;
        this.responseString = body;
        // Cleared first because one template object can be filled again by a later request, which
        // must not see old data or old errors.
        this.data = null;
        this.errorCode = 0;
        this.errorMessage = "";
        JSONObject json = null;
        if (body != null) {
            try {
                json = new JSONObject(body);
            } catch (JSONException ignored) {
                // 非 JSON 对象的 body 交给 parse 自己处理
            }
        }
        if (json != null) {
            errorCode = json.optInt("dm_error", 0);
            errorMessage = json.optString("error_msg", "");
        }
        boolean httpOk = httpCode >= 200 && httpCode < 300;
        // Examples: a 404 with an HTML body gives code 404 and message "HTTP 404"; a 500 with
        // {"dm_error":7,"error_msg":"busy"} keeps 7 and "busy".
        if (!httpOk && (json == null || !json.has("dm_error"))) {
            errorCode = httpCode;
            errorMessage = "HTTP " + httpCode;
        }
        // parse() is skipped for non-2xx, so data stays null. Example: a 200 with {"dm_error":3}
        // that parses gives success true and isSuccess false.
        boolean parsed = httpOk && parse(body, json);
        success = parsed;
        isSuccess = parsed && errorCode == 0;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public T getData() {
        return data;
    }

    public T getResult() {
        return data;
    }

    public T getResultEntity() {
        return data;
    }

    public T getModel() {
        return data;
    }

    /** dm_error；没有 dm_error 的非 2xx 响应为 HTTP 状态码（信息为 "HTTP 状态码"） */
    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorMsg() {
        return errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }

    /** 原始响应 body */
    public String getResponseString() {
        return responseString;
    }

    public String getResponseData() {
        return responseString;
    }

    public String getResponseBody() {
        return responseString;
    }

    /** 发出这次请求的参数对象 */
    public Object getParams() {
        return params;
    }

    public RequestInfo getRequest() {
        return request;
    }

    public static class RequestInfo {
        public final String requestUrl;

        public RequestInfo(String requestUrl) {
            this.requestUrl = requestUrl;
        }
    }
}
