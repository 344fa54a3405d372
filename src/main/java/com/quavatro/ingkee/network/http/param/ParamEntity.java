package com.quavatro.ingkee.network.http.param;

/**
 * 请求参数基类；子类的字段（public 或包内可见）都会作为参数发出，值为 null 的不发
 */
public class ParamEntity implements IParamEntity {
}
