package com.quavatro.ingkee.network.http.param;

/**
 * 请求参数类的标记接口：类上的 ApiPath 类注解给出地址，非 static 字段就是请求参数
 */
public interface IParamEntity {
}
