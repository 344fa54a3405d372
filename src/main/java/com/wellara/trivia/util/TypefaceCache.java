/*
 * Process-wide singleton that caches Typeface objects by asset path, so a font is reused after its
 * first successful load. getInstance uses double-checked locking on a volatile field.
 */
package com.wellara.trivia.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理typeface的类，单例模式
 */
public class TypefaceCache {

    private static volatile TypefaceCache instance;
    private Map<String, Typeface> typefaceMap = new HashMap<>();

    public static TypefaceCache getInstance() {
        if (null == instance) {
            synchronized (TypefaceCache.class) {
                if (null == instance) {
                    instance = new TypefaceCache();
                }
            }
        }
        return instance;
    }

    public Typeface loadTypeface(AssetManager am, String typefacePath) {
        Typeface typeface = null;
        // Returns null for an empty path, and also on a cache miss with a null AssetManager.
        // Otherwise it creates the typeface from assets and stores it under the path.
        if (!TextUtils.isEmpty(typefacePath)) {
            typeface = typefaceMap.get(typefacePath);
            if (null == typeface && am != null) {
                // createFromAsset throws RuntimeException when the asset is missing, and the
                // exception propagates to the caller.
                typeface = Typeface.createFromAsset(am, typefacePath);
                if (typeface != null) {
                    // cache
                    putTypeface(typefacePath, typeface);
                }
            }
        }
        return typeface;
    }

    public void putTypeface(String key, Typeface typeface) {
        typefaceMap.put(key, typeface);
    }

    public Typeface getDinBoldTypeface(AssetManager am) {
        // Goes through getInstance, so it uses the shared cache whichever instance it is called
        // on.
        return getInstance().loadTypeface(am, "DINAlternate-Bold.ttf");
    }
}
