/*
 * Renders one row of the album chooser: the layout is inflated once in the constructor, and each
 * bindData call fills in the cover image, name, photo count and chosen mark from a PhotoAlbum.
 */
package com.wellara.trivia.profile.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.profile.entity.PhotoAlbum;
import com.wellara.trivia.util.DraweeViewUtils;
import com.quavatro.ingkee.base.ui.listview.cell.ListCell;

/**
 * 相册分组Cell
 */
public class ChoosePhotoAlbumCell extends RelativeLayout implements ListCell<PhotoAlbum> {
    private SimpleDraweeView photoImage;
    private TextView nameText;
    private TextView countText;
    private ImageView chosenIcon;

    public ChoosePhotoAlbumCell(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_choose_photoalbum, this);
        photoImage = (SimpleDraweeView) findViewById(R.id.img_album);
        nameText = (TextView) findViewById(R.id.txt_album_name);
        countText = (TextView) findViewById(R.id.txt_album_size);
        chosenIcon = (ImageView) findViewById(R.id.img_chosen);
    }

    @Override
    public void bindData(PhotoAlbum album, int index) {
        // The placeholder is set first so that a reused cell never shows the previous album's
        // cover while the local file loads. The album path is turned into a file URI for the
        // Drawee loader.
        photoImage.setImageResource(R.drawable.default_pic_s);
        DraweeViewUtils.setImageUrlForced(photoImage, "file://" + album.path, ImageRequest.CacheChoice.DEFAULT);
        nameText.setText(album.name);
        countText.setText(album.count + "张");
        // Both visibility states are set on every bind, because a recycled cell may still carry
        // the mark of another album.
        chosenIcon.setVisibility(album.isChosen ? VISIBLE : GONE);
    }
}
