/*
 * LoaderManager callbacks that query MediaStore's external images for their file path column only,
 * ordered by DATE_ADDED descending. The finished cursor becomes a list of unchecked Image objects,
 * which is handed to the listener.
 */
package cn.xiaoneng.album.cameraselect;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.xiaoneng.album.cameraselect.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's pictures from MediaStore, newest first, for the camera strip.
 */
public class PhotoLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface LoadPhotoListener {
        void loadSuccess(List<Image> list);
    }

    private final Context context;
    private final LoadPhotoListener listener;

    public PhotoLoader(Context context, LoadPhotoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Image> list = new ArrayList<>();
        // A null or empty cursor still calls the listener, with an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 0 is DATA, the only column in the projection.
                list.add(new Image(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        listener.loadSuccess(list);
    }

    /**
     * Nothing to release, because the cursor is not kept past onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
