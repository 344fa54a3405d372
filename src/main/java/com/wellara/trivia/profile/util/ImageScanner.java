/*
 * Scans the device's JPEG and PNG images on an IO executor, groups them into albums by MediaStore
 * bucket, and delivers the list on the main thread. scan calls onScanStart synchronously, then a
 * new ScanTask with its own map and album list runs the query. When any image is found, the
 * delivered list starts with an all-images album, followed by one album per bucket in HashMap
 * order.
 */
package com.wellara.trivia.profile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.wellara.trivia.profile.entity.PhotoAlbum;
import com.wellara.trivia.profile.entity.PhotoInfo;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ImageScanner {

    private Context context;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * finishes the scan.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageScanner(Context context) {
        this.context = context;
    }

    public void scan(ScanListener listener) {
        // Called on the caller's thread before the background work starts.
        listener.onScanStart();
        RxExecutors.Io.execute(new ScanTask(listener));
    }

    class ScanTask implements Runnable {

        private ScanListener listener = null;
        private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
        PhotoAlbum allPhotosAlbum = new PhotoAlbum("所有图片");

        ScanTask(ScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = context.getContentResolver();
            //只查询jpg和png的图片
            Cursor cursor = null;
            try {
                // Rows come newest first by modification date. So the first image seen in each
                // bucket becomes its cover, and the all-images list is also newest first.
                cursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                HashMap<String, PhotoAlbum> map = new HashMap<>();

                // 游标从第一行之前开始，moveToNext 依次读取每一行
                while (cursor.moveToNext()) {
                    //获取图片的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String parentName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The first image of a bucket creates its album with count 1. Later images
                    // only append and increment, so count always equals the size of photoList.
                    if (!map.containsKey(bucketId)) {
                        PhotoAlbum photoAlbum = new PhotoAlbum();
                        photoAlbum.name = parentName;
                        photoAlbum.count++;
                        // A non-numeric id throws NumberFormatException, which ends the scan
                        // through the catch block with an empty result.
                        photoAlbum.thumbnailId = Integer.parseInt(_id);
                        photoAlbum.path = path;
                        PhotoInfo photoInfo = new PhotoInfo(Integer.parseInt(_id), path);
                        photoAlbum.photoList.add(photoInfo);
                        // The same PhotoInfo object is placed in both the bucket album and the
                        // all-images album.
                        allPhotosAlbum.photoList.add(photoInfo);
                        allPhotosAlbum.count++;
                        map.put(bucketId, photoAlbum);
                    } else {
                        PhotoAlbum photoAlbum = map.get(bucketId);
                        photoAlbum.count++;
                        PhotoInfo photoInfo = new PhotoInfo(Integer.parseInt(_id), path);
                        photoAlbum.photoList.add(photoInfo);
                        allPhotosAlbum.photoList.add(photoInfo);
                        allPhotosAlbum.count++;
                    }
                }

                Set<String> keys = map.keySet();
                for (String key : keys) {
                    albums.add(map.get(key));
                }

                // Example: two images in bucket A and one in bucket B give albums A (count 2) and
                // B (count 1). Then the all-images album (count 3) is inserted at index 0, with
                // the newest image as its cover.
                if (!CollectionUtils.isEmpty(albums)) {
                    allPhotosAlbum.thumbnailId = allPhotosAlbum.photoList.get(0).thumbnailId;
                    allPhotosAlbum.path = allPhotosAlbum.photoList.get(0).path;
                    albums.add(0, allPhotosAlbum);
                }

                // This post is reached only when no exception was thrown. On an exception the
                // catch block posts an empty result instead.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanComplete(albums);
                    }
                });

            } catch (Exception e) {
                // Any failure, including a failed query or a null cursor reaching moveToNext, is
                // reported as an empty album list rather than as an error.
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanComplete(new ArrayList<PhotoAlbum>());
                    }
                });
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
    }

    public interface ScanListener {

        void onScanStart();

        void onScanComplete(ArrayList<PhotoAlbum> albums);

    }

}
