/*
 * Starts Fresco with an OkHttp-backed pipeline configured by this app: a memory-cache size
 * supplier, RGB_565 bitmaps, downsampling, custom executors, two disk caches and a registry that
 * relays system low-memory callbacks to Fresco's trimmables. Both disk caches sit under a storage
 * root joined with the Fresco cache directory path. The root is external storage when mounted and
 * otherwise the app data directory, and it is computed once and reused.
 */
package com.wellara.trivia.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.wellara.trivia.util.CacheDirs;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.http.HttpClientFactory;

import java.io.File;

public class FrescoInitializer {
    /**
     * Empty means not yet computed; getStorageRoot always appends a separator, so after its first
     * call the value is never empty again.
     */
    private static String storageRoot = "";

    public static void initialize(Context context) {
        MemoryTrimRegistry memoryTrim = new MemoryTrimRegistry();
        // The same registry is passed to Fresco below, so system low-memory callbacks reach every
        // trimmable Fresco registers.
        context.registerComponentCallbacks(memoryTrim);
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, HttpClientFactory.getOkHttpClient()).setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(ContextUtils.getActivityManager())).setBitmapsConfig(getBitmapConfig()).setDownsampleEnabled(true).setExecutorSupplier(new ExecutorSupplierImpl()).setMainDiskCacheConfig(buildMainDiskCacheConfig()).setSmallImageDiskCacheConfig(buildSmallDiskCacheConfig()).setMemoryTrimmableRegistry(memoryTrim).build());
    }

    private static DiskCacheConfig buildMainDiskCacheConfig() {
        // Precreates the exact directory the config below names (base path plus "cache"), so it
        // exists before Fresco opens it; a failed mkdirs is ignored.
        String imageCacheDir = new StringBuilder().append(getStorageRoot()).append(getAppCacheDir()).append(File.separator).append("cache").toString();
        File imageCacheDirFile = new File(imageCacheDir);
        if (!imageCacheDirFile.exists()) {
            createDirectory(imageCacheDirFile);
        }
        // Sizes are bytes: 40 MiB normally, 20 MiB on low disk space and 10 MiB on very low.
        return DiskCacheConfig.newBuilder(ContextUtils.getContext()).setBaseDirectoryPath(new File(getStorageRoot() + getAppCacheDir())).setBaseDirectoryName("cache").setMaxCacheSize(41943040).setMaxCacheSizeOnLowDiskSpace(20971520).setMaxCacheSizeOnVeryLowDiskSpace(10485760).setVersion(0).build();
    }

    private static DiskCacheConfig buildSmallDiskCacheConfig() {
        // "small" is appended to the Fresco cache path with no separator, so this cache sits in a
        // sibling directory whose name ends in "small", not inside the main cache directory.
        String imageCacheDir = new StringBuilder().append(getStorageRoot()).append(getAppCacheDir()).append("small").append(File.separator).append("cache").toString();
        File imageCacheDirFile = new File(imageCacheDir);
        if (!imageCacheDirFile.exists()) {
            createDirectory(imageCacheDirFile);
        }
        // Limits are 60 MiB, 20 MiB and 10 MiB, so the small-image cache may grow larger than the
        // main one.
        return DiskCacheConfig.newBuilder(ContextUtils.getContext()).setBaseDirectoryPath(new File(getStorageRoot() + getAppCacheDir() + "small")).setBaseDirectoryName("cache").setMaxCacheSize(62914560).setMaxCacheSizeOnLowDiskSpace(20971520).setMaxCacheSizeOnVeryLowDiskSpace(10485760).setVersion(0).build();
    }

    private static void createDirectory(File directory) {
        directory.mkdirs();
    }

    @NonNull
    private static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

    private static String getAppCacheDir() {
        return CacheDirs.getFrescoCacheDir().getAbsolutePath();
    }

    /**
     * Synchronized so concurrent first calls compute the root only once. A null data dir becomes
     * "" and then "/" after the separator step; "/storage/emulated/0" becomes
     * "/storage/emulated/0/".
     */
    private static synchronized String getStorageRoot() {
        if (storageRoot.isEmpty()) {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                storageRoot = ContextUtils.getApplicationInfo().dataDir;
            }

            if (storageRoot == null) {
                storageRoot = "";
            }

            if (!storageRoot.endsWith(File.separator)) {
                storageRoot += File.separator;
            }
        }

        return storageRoot;
    }
}
