/*
 * Loads square thumbnails of local image files off the UI thread and shows them in ImageViews.
 * display serves a cached bitmap at once or queues a LoadRequest. A single LoaderThread, started
 * on the first queued request, waits on the queue, decodes each file, caches the result and posts
 * it back through a Handler. pendingTags remembers the last url asked for each view, and a decoded
 * bitmap is shown only if it still matches, so a recycled view never gets an older image.
 */
package com.wellara.trivia.profile.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * 缩略图加载器
 */
public class ImageLoader {

    private static ImageLoader instance;
    private BitmapMemoryCache memoryCache = new BitmapMemoryCache();
    /**
     * Weak keys let views that are gone drop out of the map. The map is synchronized because the
     * loader thread reads it while the UI thread writes it.
     */
    private Map<ImageView, String> pendingTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton. The
     * first getInstance call must therefore come from the main thread for posted bitmaps to land
     * there.
     */
    private Handler handler = new Handler(); // 主线程Handler
    // 加载线程
    LoaderThread loaderThread = new LoaderThread();
    // 加载请求队列
    RequestQueue requestQueue = new RequestQueue();

    /**
     * 单例
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * 获取bitmap 并显示在ImageView上
     */
    public void display(String url, int width, int height, ImageView imageView) {
        // The tag is recorded before the cache check, so even a cache hit replaces any older
        // pending url for this view.
        pendingTags.put(imageView, url);
        Bitmap bmp = memoryCache.get(url);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            enqueueLoad(url, width, height, imageView);
        }
    }

    /**
     * 入队列，在子线程执行加载
     */
    private void enqueueLoad(String url, int width, int height, ImageView imageView) {
        try {
            // Drops the view's earlier queued request, so a view that now shows another item does
            // not decode a photo it no longer needs.
            requestQueue.removeRequests(imageView);
            LoadRequest request = new LoadRequest(url, width, height, imageView);
            synchronized (requestQueue.queue) {
                requestQueue.queue.offer(request);
                requestQueue.queue.notifyAll();
            }

            // 启动等待线程
            if (loaderThread.getState() == Thread.State.NEW) {
                loaderThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解码图片
     */
    private static Bitmap decodeBitmap(String url, int reqWidth, int reqHeight) {
        // 设置图片参数
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        options.inJustDecodeBounds = false;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The sample size is the smaller of the width and height ratios, or 1 when that is 0 or
        // less. For example, a 4000x3000 file requested at 250x250 gives min(16, 12) = 12, which
        // the decoder may round down to a power of two. A zero request size throws, and
        // decodeSafely catches that.
        int inSampleSize1 = width / reqWidth;
        int inSampleSize2 = height / reqHeight;
        inSampleSize1 = inSampleSize1 < inSampleSize2 ? inSampleSize1 : inSampleSize2;
        inSampleSize2 = 1;
        options.inSampleSize = inSampleSize1 > 0 ? inSampleSize1 : inSampleSize2;
        // 获取图片
        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        // Scales and center-crops the decoded image to exactly reqWidth by reqHeight, and recycles
        // the intermediate bitmap.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumb;
    }

    // 在子线程中获取图片
    private Bitmap decodeSafely(String url, int width, int height) {
        Bitmap bmp = null;
        // Throwable is caught so that an unreadable file or an OutOfMemoryError yields null
        // instead of ending the loader thread.
        try {
            bmp = decodeBitmap(url, width, height);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return bmp;
    }

    /**
     * 清除内存图片缓存
     */
    public void clearCache() {
        memoryCache.clear();
    }

    /**
     * 加载子线程
     */
    class LoaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    synchronized (requestQueue.queue) {
                        // Blocks until enqueueLoad offers a request and calls notifyAll.
                        if (requestQueue.queue.size() == 0) {
                            requestQueue.queue.wait();
                        }
                    }

                    if (requestQueue.queue.size() != 0) {
                        LoadRequest request = null;
                        synchronized (requestQueue.queue) {
                            if (!requestQueue.queue.isEmpty()) {
                                try {
                                    request = requestQueue.queue.poll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A null request means the queue emptied between the checks; the loop runs
                        // again unless the thread is interrupted.
                        if (request == null) {
                            // 线程被中断
                            if (Thread.interrupted()) {
                                break;
                            }
                            continue;
                        }
                        Bitmap bmp = decodeSafely(request.url, request.width, request.height);
                        // The result is cached under its url even when the view has moved on, so a
                        // later display call for that url is a cache hit.
                        memoryCache.put(request.url, bmp);
                        String tag = pendingTags.get(request.view);
                        if (tag != null && tag.equals(request.url)) {
                            // 设置图片
                            BitmapDisplayRunnable bdr = new BitmapDisplayRunnable(bmp, request.view);
                            handler.post(bdr);
                        }
                    }

                    // 退出线程
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Display bitmap in the UI thread
     */
    class BitmapDisplayRunnable implements Runnable {
        Bitmap bitmap;
        ImageView view;

        public BitmapDisplayRunnable(Bitmap bmp, ImageView v) {
            this.bitmap = bmp;
            this.view = v;
        }

        @Override
        public void run() {
            // A null bitmap from a failed decode leaves whatever placeholder the view already
            // shows.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 加载请求
     */
    private class LoadRequest {
        public String url;
        public ImageView view;
        public int width;
        public int height;

        public LoadRequest(String url, int width, int height, ImageView view) {
            this.url = url;
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 请求队列
     */
    class RequestQueue {

        private Queue<LoadRequest> queue = new LinkedList<LoadRequest>();

        /**
         * 移除该ImageView的一个等待中的请求
         */
        public void removeRequests(ImageView view) {
            // Removes at most the first queued request for this view, compared by identity.
            // enqueueLoad calls this before each offer, so one match is all it looks for.
            synchronized (queue) {
                if (queue.size() == 0) {
                    return;
                }

                Iterator<LoadRequest> iterator = queue.iterator();

                while (iterator.hasNext()) {
                    LoadRequest r = iterator.next();

                    if (r.view == view) {
                        queue.remove(r);
                        break;
                    }
                }
            }
        }
    }
}
