/*
 * Lists the outcome codes stored in cache entries, each pairing a numeric code with a message that
 * CacheEntry.toJson emits as code and msg. HttpDnsClient uses SUCCESS for a resolved IP. Its error
 * values mark network, response, status, decryption and JSON failures. HWSDKError also marks the
 * placeholder entry and interrupted or failed queries.
 */
package com.huawei.cloudsec.hwhttpdns.common;

/**
 * 状态码
 */
public enum StatusCode {
    /**
     * 成功
     */
    SUCCESS(10000, "Get ip success"),
    /**
     * 网络错误
     */
    HWNetworkError(1001, "Net work error"),
    /**
     * 多次网络错误
     */
    HWMulNetworkError(1002, "Multiple Net work errors"),
    /**
     * 非法响应
     */
    HWInvalidResponseError(2001, "Response data is invalid"),
    /**
     * 响应状态异常
     */
    HWStatusNotOKError(2002, "Response status is not ok..."),
    /**
     * appKey格式错误
     */
    HWAppKeyFormatError(3001, "Appkey is error"),
    /**
     * 解密错误
     */
    HWDecryptError(3002, "Decrypt response data failed..."),
    /**
     * 非法json
     */
    HWJSONDecodeError(3006, "Not a right json data"),
    /**
     * 其他错误
     */
    HWSDKError(9000, "Other error");

    /**
     * Fixed at construction; the enum has no setters.
     */
    private int code;
    private String msg;

    StatusCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
