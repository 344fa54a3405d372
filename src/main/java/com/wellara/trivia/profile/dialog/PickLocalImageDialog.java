/*
 * A picker for a local photo: a grid of thumbnails for one album, plus a camera tile, and a title
 * that opens ChoosePhotoAlbumChooseDialog to switch albums. The constructor registers the dialog
 * in DialogHolder, builds the grid, and starts an ImageScanner whose callback fills in the albums
 * and shows the first one. Tapping the camera tile dismisses the picker and launches the camera;
 * tapping a photo opens the crop dialog. requestCode chooses both the camera call and the crop
 * mode.
 */
package com.wellara.trivia.profile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.profile.entity.PhotoAlbum;
import com.wellara.trivia.profile.entity.PhotoInfo;
import com.wellara.trivia.profile.util.CameraHelper;
import com.wellara.trivia.profile.util.ImageScanner;
import com.wellara.trivia.update.dialog.DialogUtil;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.base.ui.listview.adapter.CellAdapter;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PickLocalImageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, ChoosePhotoAlbumChooseDialog.PhotoAlbumChosenListener {

    private ImageButton backButton;
    private TextView titleView;
    private GridView photoGrid;
    private CellAdapter<PhotoInfo> photoAdapter;
    private ArrayList<PhotoInfo> photos;
    private ArrayList<PhotoAlbum> albums;
    private ImageScanner scanner;

    /**
     * 1001 is the default. UserPortraitGetDialog sets 2035, which selects startCamera and crop
     * mode 3 instead of startCameraWithUri and crop mode 1.
     */
    private int requestCode = 1001;

    public PickLocalImageDialog(Activity activity) {
        super(activity, R.style.BottomShowDialog);
        // bindActivity must come before initViews, because initViews reads DialogHolder.activity
        // to size the thumbnails.
        bindActivity(activity);
        initViews(activity);
        StatusBarUtil.setColor(activity, activity.getResources().getColor(R.color.trivia_color_1));
        // Scanning starts last, once the adapter exists for the callback to fill.
        startScan();
    }

    private void bindActivity(Activity activity) {
        DialogHolder.activity = activity;
        setOwnerActivity(activity);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Each new picker replaces the shared dialog stack with a fresh one that holds only
        // itself.
        DialogHolder.dialogs = new Stack<>();
        DialogHolder.dialogs.push(this);
    }

    private void initViews(Activity activity) {
        setContentView(R.layout.dialog_pickimage);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_arrow_up, 0);
        setTitle("所有图片");

        photoGrid = (GridView) findViewById(R.id.grid);
        photoGrid.setOnItemClickListener(this);
        ImgThumbnailCell.thumbnailWidth = calcThumbnailSize((Context) DialogHolder.activity);
        ImgThumbnailCell.thumbnailHeight = ImgThumbnailCell.thumbnailWidth;
        photoAdapter = new CellAdapter<>(ImgThumbnailCell.class);
        photoGrid.setAdapter(photoAdapter);
        photos = new ArrayList<PhotoInfo>();
        // The grid starts on an empty list until the scan completes.
        photoAdapter.setData(photos);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    private void startScan() {
        scanner = new ImageScanner(getContext());
        scanner.scan(new ScanCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                ChoosePhotoAlbumChooseDialog dialog = new ChoosePhotoAlbumChooseDialog(getOwnerActivity(), albums);
                dialog.setOnPhotoAlbumChosenListener(this);
                dialog.show();
                break;
            case R.id.back:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cached thumbnails are freed once the picker closes, while the ImageLoader singleton
        // itself remains.
        ImageLoader.getInstance().clearCache();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoInfo p = photoAdapter.getItem(position);
        if (p.isTakePicture) {
            dismiss();
            // requestCode 2035 starts the camera with that code. Any other value uses
            // startCameraWithUri with the fixed code 1001.
            if (requestCode == 2035) {
                CameraHelper.startCamera(getOwnerActivity(), requestCode);
            }else {
                CameraHelper.startCameraWithUri(getOwnerActivity(), 1001);
            }
        } else {
            File file = new File(p.path);
            // A path that no longer exists on disk shows a toast and keeps the picker open.
            if (!file.exists()) {
                ToastHelper.showText(ContextUtils.getString(R.string.userhome_pic_noexsists));
            } else {
                if (requestCode == 2035) {
                    DialogUtil.showCropDialog(getContext(), file, 3);
                }else {
                    DialogUtil.showCropDialog(getContext(), file, 1);
                }
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        // Setting a dismiss listener also empties DialogHolder's stack and drops its activity
        // reference, just as detaching from the window does below.
        DialogHolder.dialogs.clear();
        DialogHolder.activity = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogHolder.dialogs.clear();
        DialogHolder.activity = null;
    }

    @Override
    public void onPhotoAlbumChosen(PhotoAlbum album) {
        titleView.setText(album.name);
        // Switches the grid to the chosen album's photos. The chooser has already marked that
        // album and dismissed itself.
        photoAdapter.setData(album.photoList);
    }

    private class ScanCallback implements ImageScanner.ScanListener {
        private LoadingDialog loadingDialog = null;

        @Override
        public void onScanStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onScanComplete(ArrayList<PhotoAlbum> albums) {
            // Relies on onScanStart having run first, since loadingDialog is created there.
            loadingDialog.dismiss();
            PickLocalImageDialog.this.albums = albums;
            // With no albums, a single placeholder album named from userhome_allphotos is created,
            // so the grid and the album chooser still have one entry.
            if (CollectionUtils.isEmpty(albums)) {
                ToastHelper.showText("不能读取本机相册");

                PickLocalImageDialog.this.albums = new ArrayList<>();
                PhotoAlbum all = new PhotoAlbum(ContextUtils.getString(R.string.userhome_allphotos));
                PickLocalImageDialog.this.albums.add(0, all);

                photoAdapter.setData(PickLocalImageDialog.this.albums.get(0).photoList);
            } else {
                titleView.setText(albums.get(0).name);
                // The first album is marked chosen so the album chooser opens with its check mark
                // shown.
                albums.get(0).isChosen = true;
                photoAdapter.setData(albums.get(0).photoList);
            }
        }
    }

    /**
     * Splits the screen width into four columns after reserving 12 gaps of one density unit each.
     * For example, 1080 px at density 3 gives (1080 - 36) / 4 = 261 px.
     */
    public static int calcThumbnailSize(Context context) {
        int space = (int) context.getResources().getDisplayMetrics().density;
        int size = (context.getResources().getDisplayMetrics().widthPixels - space * 4 * 3) / 4;
        return size;
    }
}
