package cn.xiaoneng.video.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files of the photo/video screen.
 */
public class FileUtils {

    /**
     * A new file path for a photo to send, in the SDK's picture folder.
     */
    public static String getUploadPhotoFile(Context context) {
        GlobalUtil gu = GlobalUtilFactory.getGlobalUtil();
        File dir = gu != null ? new File(gu.picdir) : context.getExternalFilesDir(null);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Writes a camera JPEG to path, turned upright (portrait shots are rotated 90 degrees, front
     * camera ones the other way).
     */
    public static void savePhoto(String path, byte[] data, boolean frontFacing, boolean landscape) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return;
            }
            if (!landscape) {
                Matrix m = new Matrix();
                m.postRotate(frontFacing ? 270 : 90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delteFiles(child);
            }
        }
        file.delete();
    }
}
