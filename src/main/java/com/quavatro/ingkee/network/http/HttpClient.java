/*
 * Turns an annotated parameter object into an OkHttp request and a filled result template.
 * execute() wraps send() in a deferred Observable on the io scheduler. send() calls
 * buildRequest(), runs the call on the shared OkHttpClient, and hands the status and body to the
 * template's onResponse() when the template is a BaseResult. buildRequest() reads the annotation
 * by reflection through attr(), gets a cached UrlBuilder, merges common parameters with the fields
 * from readFields(), and picks a byte-body POST, a GET or a form POST.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamByteEntity;
import com.quavatro.ingkee.network.http.result.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 按参数类发 HTTP 请求：
 * 类上的 ApiPath 类注解（任一种写法）给出 urlKey/value 和 builder/urlBuilder，builder 把 urlKey 变成地址；
 * 字段作为参数，GET 时拼进 query，POST 时作表单，ParamByteEntity 的 bytes 原样作请求体；
 * 响应交给结果模板解析（见 BaseResult），Observable 发出这个模板。请求在订阅时于 io 线程发出。
 */
public class HttpClient {
    static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private static volatile HttpClient instance;
    private static final Gson GSON = new Gson();

    /**
     * Holds one instance per builder class, created by reflection on first use and reused after
     * that.
     */
    private final Map<Class<?>, UrlBuilder> builders = new ConcurrentHashMap<>();

    private HttpClient() {
    }

    /**
     * 进程内唯一实例；context 不会被持有
     */
    public static HttpClient getInstance(Context context) {
        // Double-checked locking: instance is volatile, so a thread that skips the lock still sees
        // a fully built object. context is not read.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 按注解的 isGet 选 GET 或 POST；subscriber 不为空时随请求收到同样的结果。source 是调用方的标记，不影响请求
     */
    public <T> Observable<T> request(IParamEntity param, T template, ResponseSubscriber<T> subscriber, byte source) {
        // source is not read, and forceGet is passed as null.
        return execute(param, template, subscriber, null);
    }

    /**
     * 立即发出请求（不等订阅），结果缓存下来给之后的订阅者
     */
    public <T> Observable<T> requestAsync(IParamEntity param, T template, ResponseSubscriber<T> subscriber, byte source) {
        // The ResponseSubscriber is attached before cache(), so it sees the single upstream run
        // exactly once, however many callers subscribe later.
        Observable<T> observable = execute(param, template, subscriber, null).cache();
        observable.subscribe(new DefaultSubscriber<T>("HttpClient.requestAsync"));
        return observable;
    }

    public <T> Observable<T> get(IParamEntity param, T template, ResponseSubscriber<T> subscriber, byte source) {
        return execute(param, template, subscriber, Boolean.TRUE);
    }

    public <T> Observable<T> post(IParamEntity param, T template, ResponseSubscriber<T> subscriber, byte source) {
        return execute(param, template, subscriber, Boolean.FALSE);
    }

    private <T> Observable<T> execute(final IParamEntity param, final T template, ResponseSubscriber<T> subscriber, final Boolean forceGet) {
        // fromCallable defers the work, so each subscription sends its own request; an IOException
        // from send() arrives as onError.
        Observable<T> observable = Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return send(param, template, forceGet);
            }
        }).subscribeOn(Schedulers.io());
        if (subscriber != null) {
            // doOnEach forwards each onNext, onError and onCompleted to the subscriber as a side
            // effect on the emitting io thread, without subscribing again.
            observable = observable.doOnEach(subscriber);
        }
        return observable;
    }

    private <T> T send(IParamEntity param, T template, Boolean forceGet) throws IOException {
        Request request = buildRequest(param, forceGet);
        Response response = HttpClientProvider.getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // Non-2xx responses do not throw here; BaseResult turns the status into its error
            // fields.
            String content = body == null ? null : body.string();
            if (template instanceof BaseResult) {
                ((BaseResult<?>) template).onResponse(request.url().toString(), param, response.code(), content);
            }
            // The caller's template object is itself filled and emitted, so reusing one template
            // for several requests makes them share and overwrite its state. A template that is
            // not a BaseResult comes back unchanged.
            return template;
        } finally {
            response.close();
        }
    }

    /**
     * 参数类 → 请求。forceGet 为 null 时按注解的 isGet
     */
    Request buildRequest(IParamEntity param, Boolean forceGet) throws IOException {
        Annotation api = findApiAnnotation(param.getClass());
        if (api == null) {
            throw new IOException("no ApiPath annotation on " + param.getClass().getName());
        }
        // An empty urlKey falls back to value, so either spelling of the annotation works.
        String urlKey = (String) attr(api, "urlKey");
        if (TextUtils.isEmpty(urlKey)) {
            urlKey = (String) attr(api, "value");
        }
        Class<?> builderClass = (Class<?>) attr(api, "builder");
        // Void.class is the annotation default for "unset". If both attributes are unset,
        // getBuilder() rejects Void and the request fails with an IOException.
        if (builderClass == null || builderClass == Void.class) {
            builderClass = (Class<?>) attr(api, "urlBuilder");
        }
        UrlBuilder builder = getBuilder(builderClass);
        String url = builder.buildUrl(urlKey);
        // An empty URL and an unparseable URL both end at the IOException below.
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("no server url for key " + urlKey + ": " + url);
        }

        Map<String, String> fields = new LinkedHashMap<>();
        // attr() returns null on any reflection failure, and Boolean.TRUE.equals treats that null
        // as false.
        if (Boolean.TRUE.equals(attr(api, "withCommonParams")) && builder.getCommonParams() != null) {
            fields.putAll(builder.getCommonParams());
        }
        // Put after the common parameters, so a field with the same name replaces the common value
        // but keeps its earlier position. Example: common {uid=1, lc=x} and field uid=2 give
        // uid=2, lc=x.
        fields.putAll(readFields(param));
        boolean isGet = forceGet != null ? forceGet : Boolean.TRUE.equals(attr(api, "isGet"));

        Request.Builder requestBuilder = new Request.Builder();
        MediaType contentType = null;
        // A byte entity is always POSTed, whatever isGet or forceGet say; its other fields go into
        // the query.
        if (param instanceof ParamByteEntity) {
            byte[] bytes = ((ParamByteEntity) param).bytes;
            contentType = OCTET;
            requestBuilder.url(withQuery(httpUrl, fields))
                    .post(RequestBody.create(contentType, bytes == null ? new byte[0] : bytes));
            // The header only declares gzip; the bytes are sent exactly as given and are not
            // compressed here.
            if (builder.getReqType() == UrlBuilder.REQ_TYPE_TRACK) {
                requestBuilder.header("Content-Encoding", "gzip");
            }
        } else if (isGet) {
            requestBuilder.url(withQuery(httpUrl, fields)).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            // FormBody sets its own Content-Type; contentType is only reported to getHeaders().
            contentType = FORM;
            requestBuilder.url(httpUrl).post(form.build());
        }
        // GET passes null as the content type. These headers are applied last, and header()
        // replaces same-named values, so the builder's headers can override the gzip header.
        Map<String, String> headers = builder.getHeaders(contentType == null ? null : contentType.toString());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        return requestBuilder.build();
    }

    private static HttpUrl withQuery(HttpUrl url, Map<String, String> fields) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // addQueryParameter appends and percent-encodes, keeping any query already in the
            // builder's URL.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * 第一个带 urlKey 或 value 属性的类注解
     */
    private static Annotation findApiAnnotation(Class<?> cls) {
        // Any class annotation that exposes urlKey() or value() qualifies, so both RequestParam
        // and ApiPath are accepted; the first match in getAnnotations() order wins.
        for (Annotation annotation : cls.getAnnotations()) {
            Class<? extends Annotation> type = annotation.annotationType();
            try {
                type.getMethod("urlKey");
                return annotation;
            } catch (NoSuchMethodException ignored) {
            }
            try {
                type.getMethod("value");
                return annotation;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    private static Object attr(Annotation annotation, String name) {
        try {
            Method method = annotation.annotationType().getMethod(name);
            return method.invoke(annotation);
        } catch (Exception e) {
            return null;
        }
    }

    private UrlBuilder getBuilder(Class<?> builderClass) throws IOException {
        // Also rejects the Void default and any class that does not implement UrlBuilder.
        if (builderClass == null || !UrlBuilder.class.isAssignableFrom(builderClass)) {
            throw new IOException("url builder " + builderClass + " is not a " + UrlBuilder.class.getName());
        }
        UrlBuilder builder = builders.get(builderClass);
        if (builder == null) {
            try {
                // Needs a no-argument constructor; setAccessible lets a private one work too.
                Constructor<?> constructor = builderClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                builder = (UrlBuilder) constructor.newInstance();
            } catch (Exception e) {
                throw new IOException("cannot create url builder " + builderClass.getName(), e);
            }
            builders.put(builderClass, builder);
        }
        return builder;
    }

    /**
     * 参数类（含父类）的非 static 字段，值为 null 的跳过；ParamByteEntity.bytes 是请求体不算参数
     */
    static Map<String, String> readFields(Object param) {
        List<Class<?>> chain = new ArrayList<>();
        // Stops at Object or ParamByteEntity, so bytes never becomes a parameter. add(0, c) puts
        // superclasses first, so their fields come before the subclass's fields.
        for (Class<?> c = param.getClass(); c != null && c != Object.class && c != ParamByteEntity.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped along with static and transient ones.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(param);
                    if (value != null) {
                        fields.put(field.getName(), stringify(value));
                    }
                } catch (IllegalAccessException e) {
                    // Unchecked, so it reaches the Observable's onError through fromCallable like
                    // any other exception.
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    /**
     * 基本类型和字符串原样，org.json 对象用其文本，其余对象（列表等）转 JSON
     */
    private static String stringify(Object value) {
        // Example: 5 gives "5", true gives "true", and a List of "a" and "b" gives ["a","b"]
        // through Gson.
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof JSONArray || value instanceof JSONObject) {
            return value.toString();
        }
        return GSON.toJson(value);
    }
}
