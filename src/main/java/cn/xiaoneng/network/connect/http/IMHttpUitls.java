/*
 * Eagerly created singleton that passes form POSTs with headers straight to NHttpUitls. Results
 * follow the same rule: the body is under KEY_BODY only for a 2xx status.
 */
package cn.xiaoneng.network.connect.http;

import cn.xiaoneng.http.NHttpUitls;

import java.util.Map;

/**
 * IM 的 HTTP 通道: 表单 POST, 附带请求头 (token)。应答正文同样在键 "10" 下。
 */
public class IMHttpUitls {

    private static final IMHttpUitls instance = new IMHttpUitls();

    public static IMHttpUitls getInstance() {
        return instance;
    }

    private IMHttpUitls() {
    }

    public Map<String, String> doPost(String url, Map<String, Object> params, Map<String, String> headers) {
        return NHttpUitls.getInstance().doPost(url, params, headers);
    }
}
