/*
 * Converts between RN ReadableMap, plain Java maps and Android Bundles, mainly to build the
 * LAUNCHOPTIONS bundle BaseReactActivity passes to a component.
 */
package com.wellara.trivia.react;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RN 参数和 Android 参数之间的转换
 */
public class ReactBundles {

    /**
     * JS 对象转成普通 Map（嵌套对象也转成 Map）
     */
    public static Map<String, Object> toMap(ReadableMap map) {
        // A null map gives an empty mutable HashMap rather than null.
        return map == null ? new HashMap<String, Object>() : map.toHashMap();
    }

    /**
     * Map 转成启动参数 Bundle；嵌套 Map 转成嵌套 Bundle，数字按类型放入，其他值放字符串
     */
    @SuppressWarnings("unchecked")
    public static Bundle toBundle(HashMap<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null value is kept as a null string, so the key is still present in the Bundle.
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Map) {
                // Nested maps are copied into a HashMap and converted recursively.
                bundle.putBundle(key, toBundle(new HashMap<>((Map<String, Object>) value)));
            } else if (value instanceof List) {
                // Lists are copied into an ArrayList because Bundle stores them as Serializable;
                // their elements must be serializable too.
                bundle.putSerializable(key, new java.util.ArrayList<>((List<Object>) value));
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
