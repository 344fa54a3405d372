/*
 * A grid cell that shows one PhotoInfo as a fixed-size thumbnail: either the camera tile or a
 * local photo loaded through ImageLoader.
 */
package com.wellara.trivia.profile.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellara.trivia.R;
import com.wellara.trivia.profile.entity.PhotoInfo;
import com.quavatro.ingkee.base.ui.listview.cell.ListCell;

/**
 * 缩略图
 */
public class ImgThumbnailCell extends RelativeLayout implements ListCell {
    /**
     * These sizes are shared by all cells and read as each cell is built, so they must be set
     * before the adapter creates any cell. PickLocalImageDialog sets both to its computed size.
     */
    public static int thumbnailWidth;
    public static int thumbnailHeight;
    private ImageView thumbnailView;

    public ImgThumbnailCell(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_user_photo, this);
        thumbnailView = (ImageView) findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
        params.width = thumbnailWidth;
        params.height = thumbnailHeight;
    }

    @Override
    public void bindData(Object data, int index) {
        PhotoInfo info = (PhotoInfo) data;
        if (info.isTakePicture) {
            thumbnailView.setImageResource(R.drawable.global_photo_camera);
            // Requesting the "default" path records it as this view's latest url, so a photo still
            // loading for a recycled cell is never posted over the camera icon. A failed decode
            // leaves the icon in place.
            ImageLoader.getInstance().display("default", thumbnailWidth, thumbnailHeight, thumbnailView);
        } else {
            thumbnailView.setImageResource(R.drawable.default_pic_s);
            ImageLoader.getInstance().display(info.path, thumbnailWidth, thumbnailHeight, thumbnailView);
        }
    }

}
