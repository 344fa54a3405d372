/*
 * Holds what Uploader sends; url and file are fixed, method may be set later, and headers keep
 * insertion order.
 */
package com.quavatro.ingkee.network.upload.param;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传参数：把 file 用 method（默认 POST）发到 url，带上 headers
 */
public class ReqUploadParam {
    public final String url;
    public final File file;
    public String method;
    final Map<String, String> headers = new LinkedHashMap<>();

    public ReqUploadParam(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public ReqUploadParam headers(Map<String, String> headers) {
        if (headers != null) {
            // Merges into earlier headers; a repeated key takes the newer value.
            this.headers.putAll(headers);
        }
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
