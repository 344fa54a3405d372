package com.quavatro.ingkee.network.http;

import java.util.Map;

/**
 * ApiPath 注解里 builder / urlBuilder 指向的类要实现的接口（需有无参构造），HttpClient 用它把 urlKey 变成地址
 */
public interface UrlBuilder {

    /** 请求类型：0 普通，4 打点上报（请求体为 gzip） */
    byte REQ_TYPE_TRACK = 4;

    /**
     * urlKey 对应的完整地址（含公共 query 参数）；找不到时返回 null 或空串
     */
    String buildUrl(String urlKey);

    /**
     * 附加的请求头，可为 null
     */
    Map<String, String> getHeaders(String contentType);

    /**
     * withCommonParams 为 true 时并入请求参数的公共参数
     */
    Map<String, String> getCommonParams();

    byte getReqType();
}
