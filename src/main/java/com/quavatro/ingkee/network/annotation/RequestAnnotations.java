package com.quavatro.ingkee.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数类上的接口描述，由 HttpClient 反射读取
 */
public final class RequestAnnotations {
    private RequestAnnotations() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RequestParam {
        /** 服务器地址表里的 key，由 builder 换成完整 URL */
        String urlKey() default "";

        /** 同 urlKey，URL 注解的写法 */
        String value() default "";

        /** 实现 UrlBuilder 的类；与 urlBuilder 二选一 */
        Class<?> builder() default Void.class;

        Class<?> urlBuilder() default Void.class;

        /** true 时参数拼到 query 里用 GET 发，否则 POST 表单 */
        boolean isGet() default false;

        /** true 时公共参数也并入请求参数 */
        boolean withCommonParams() default false;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ApiPath {
        /** 服务器地址表里的 key，由 builder 换成完整 URL */
        String urlKey() default "";

        /** 同 urlKey，URL 注解的写法 */
        String value() default "";

        /** 实现 UrlBuilder 的类；与 urlBuilder 二选一 */
        Class<?> builder() default Void.class;

        Class<?> urlBuilder() default Void.class;

        /** true 时参数拼到 query 里用 GET 发，否则 POST 表单 */
        boolean isGet() default false;

        /** true 时公共参数也并入请求参数 */
        boolean withCommonParams() default false;
    }
}
