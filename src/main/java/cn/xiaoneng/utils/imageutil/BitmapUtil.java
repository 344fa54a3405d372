package cn.xiaoneng.utils.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files for sending: a JPEG copy scaled down for upload, a small thumbnail, and saving a
 * bitmap. Files go to GlobalUtil's picture folders.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Returns the path of a JPEG copy whose longer side is at most 1280 px, or the original path
     * when it cannot be decoded or written.
     */
    public String compressImage(String path) {
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        try {
            return save(bitmap, picDir(false), MD5Util.encode(path + new File(path).lastModified()) + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Returns the path of a thumbnail whose longer side is at most size px, or null when the
     * picture cannot be read.
     */
    public static String getImageThumbnail(String path, int size) {
        Bitmap bitmap = decode(path, size);
        if (bitmap == null) {
            return null;
        }
        try {
            return save(bitmap, picDir(true), MD5Util.encode(path) + "_" + size + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Saves the bitmap as name.jpg in the thumbnail folder and returns its path.
     */
    public static String saveImg(Bitmap bitmap, String name) throws IOException {
        return save(bitmap, picDir(true), name + ".jpg");
    }

    private static Bitmap decode(String path, int maxSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static String save(Bitmap bitmap, String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private static String picDir(boolean thumb) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            globalUtil = new GlobalUtil();
        }
        return thumb ? globalUtil.picthumbdir : globalUtil.picdir;
    }
}
