/*
 * Lets the app's other processes run named functions inside the main process through a content
 * provider call. The main process registers a Bundle-to-Bundle function under a name with
 * registerMethod. Another process calls invokeMethod, which passes the name and arguments through
 * the content resolver to mainUri. The system then runs this provider's call in the main process,
 * which looks the name up in the static handler map and returns the function's result. Query,
 * insert, update, delete and getType are no-ops.
 */
package com.wellara.trivia.connection.cross;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.trivia.util.AppUtils;
import com.quavatro.ingkee.base.utils.AppEnv;
import com.quavatro.ingkee.base.utils.guava.b;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;

public class RemoteMethodOnMain extends ContentProvider {

    public static final Uri mainUri = Uri.parse("content://com.wellara.trivia.rpc.MAIN");
    /**
     * Synchronized because registration and incoming binder calls can run on different threads;
     * registering an existing name replaces the earlier handler.
     */
    private static final Map<String, Func1<Bundle, Bundle>> methodHandlers = Collections.synchronizedMap(
            new HashMap<String, Func1<Bundle, Bundle>>());

    @Override
    public boolean onCreate() {
        // No setup is needed here because all handler state is static and filled by
        // registerMethod.
        return true;
    }

    /**
     * 在MainProcess中注册供其它进程call的方法。
     * <p/>
     * 提供的方法会在IPC提供的ThreadPool中执行。
     */
    public static void registerMethod(
            @NonNull String method,
            @NonNull Func1<Bundle, Bundle> methodImpl) {
        if (AppEnv.isDebug()) {
            b.b(AppUtils.isMainProcess());
        }
        methodHandlers.put(method, methodImpl);
    }

    /**
     * 非MainProcess访问MainProcess的call方法代理。
     * <b>此方法会导致block的IO</b>
     */
    public static Bundle invokeMethod(@NonNull String method, @Nullable Bundle args) {
        if (AppEnv.isDebug()) {
            b.b(!AppUtils.isMainProcess());
        }
        // Blocks the calling thread until the main process returns.
        try {
            return AppEnv.getContentResolver().call(mainUri, method, null, args);
        } catch (Exception e) {
            // In debug builds a failed call is rethrown, but in release builds it falls through to
            // return null, so callers must handle a null result.
            if (AppEnv.isDebug()) {
                throw new RuntimeException("impossible", e);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (AppEnv.isDebug()) {
            b.b(AppUtils.isMainProcess());
        }

        // On API 19 and above, calls from any package other than this app's own get null back.
        if (Build.VERSION.SDK_INT >= 19 && !TextUtils.equals(getCallingPackage(), AppEnv.getPackageName())) {
            return null;
        }

        Func1<Bundle, Bundle> methodImpl = methodHandlers.get(method);
        // An unregistered name throws in debug builds and returns null in release builds.
        if (methodImpl == null) {
            if (AppEnv.isDebug()) {
                throw new RuntimeException("要调用的方法不存在，method: " + method);
            }
            return null;
        }

        // The string arg is ignored, and extras is passed to the handler as-is, including when it
        // is null.
        Bundle result = methodImpl.call(extras);
        return result;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
