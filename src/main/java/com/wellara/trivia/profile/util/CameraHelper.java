/*
 * Launches the system camera to capture into a new MediaStore image entry, then looks up the
 * picture's file path and opens a crop dialog. startCamera keeps the target Uri in a static field
 * that getLastCaptureUri returns, so the caller can find the photo after the activity result.
 * startCameraWithUri uses a fresh Uri without storing it. verifyAndShowImage queries on the
 * calling thread and schedules the dialog through the supplied Handler.
 */
package com.wellara.trivia.profile.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.wellara.trivia.update.dialog.DialogUtil;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.io.CloseUtils;

import java.io.File;

public class CameraHelper {

    private static Uri lastCaptureUri;

    /**
     * Camera permission plus read and write permission for external storage, listed together.
     */
    public static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void startCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Stored before launching so the result handler can read it through getLastCaptureUri.
        // Each call overwrites the previous Uri.
        lastCaptureUri = createImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, lastCaptureUri);
        intent.putExtra("return-data", true);
        // A launch failure, such as no app handling the capture intent, is only printed, and the
        // caller receives no result.
        try {
            activity.startActivityForResult(intent, requestCode);//通过onActivityResult==-1获取返回值
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri getLastCaptureUri() {
        return lastCaptureUri;
    }

    private static Uri createImageUri() {
        // For a root path without a trailing slash and currentTimeMillis of 12345, the title
        // becomes "<root>/tmp_img_12345.jpg".
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!filename.endsWith("/")) {
            filename += "/";
            long imageId = System.currentTimeMillis();
            filename = filename + "tmp_img_" + String.valueOf(imageId) + ".jpg";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        // Inserting the row makes MediaStore return a content Uri that the camera app can write
        // the photo into.
        return ContextUtils.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void startCameraWithUri(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri uri = createImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        try {
            activity.startActivityForResult(intent, requestCode);//通过onActivityResult==-1获取返回值
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void verifyAndShowImage(final Activity activity, Uri uri, Handler mHandler, final int requestcode) {
        Cursor cursor = null;
        try {
            // loadInBackground is called directly, so the query runs synchronously on the calling
            // thread.
            CursorLoader loader = new CursorLoader(activity, uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor = loader.loadInBackground();
            // Only the first row is read. With no rows, nothing is shown and no message appears.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                final File file = StringUtils.isEmpty(picturePath) ? null : new File(picturePath);
                // An empty path or a missing file shows a toast and returns; the finally block
                // still closes the cursor.
                if (StringUtils.isEmpty(picturePath) || !file.exists()) {
                    ToastHelper.showText("图片不存在");
                    return;
                }
                // The crop dialog opens 100 ms later on the supplied Handler's thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showCropDialog(activity, file, requestcode);
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
    }
}
