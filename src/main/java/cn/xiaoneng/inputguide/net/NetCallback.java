package cn.xiaoneng.inputguide.net;

/**
 * Outcome of a NetUtil request: HTTP 200 is success, anything else (or an exception) failure.
 */
public interface NetCallback {
    void onSuccess(NetResponse response);

    void onFailed(NetResponse response);
}
