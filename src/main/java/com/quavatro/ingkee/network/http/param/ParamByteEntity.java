package com.quavatro.ingkee.network.http.param;

/**
 * bytes 作为请求体原样 POST 出去，不再拼表单
 */
public class ParamByteEntity extends ParamEntity {
    public byte[] bytes;
}
