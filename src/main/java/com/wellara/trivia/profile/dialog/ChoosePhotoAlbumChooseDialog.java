/*
 * Shows a bottom-anchored, cancelable list of photo albums and reports the one the user taps. The
 * constructor wires a CellAdapter that builds a ChoosePhotoAlbumCell for each row of the given
 * list. A tap marks only that album as chosen on the caller's own PhotoAlbum objects, refreshes
 * the rows, dismisses the dialog, and only then calls the listener if one was set.
 */
package com.wellara.trivia.profile.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellara.trivia.R;
import com.wellara.trivia.profile.entity.PhotoAlbum;
import com.quavatro.ingkee.base.ui.listview.adapter.CellAdapter;

import java.util.ArrayList;

public class ChoosePhotoAlbumChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private CellAdapter<PhotoAlbum> adapter;
    private ArrayList<PhotoAlbum> albums;
    private PhotoAlbumChosenListener chosenListener;


    @SuppressLint("InlinedApi")
    public ChoosePhotoAlbumChooseDialog(Activity activity, ArrayList<PhotoAlbum> albums) {
        super(activity, R.style.BottomShowDialog);
        setContentView(R.layout.dialog_choose_photoalbum);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A colorless ColorDrawable replaces the theme's window background, so only the layout's
        // own content is drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // The list is kept by reference, so the isChosen flags set here stay on the caller's
        // albums and show again the next time a chooser opens on them.
        this.albums = albums;
        adapter = new CellAdapter<>(ChoosePhotoAlbumCell.class);
        listView.setAdapter(adapter);
        adapter.setData(this.albums);
    }

    public void setOnPhotoAlbumChosenListener(PhotoAlbumChosenListener listener) {
        this.chosenListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read before the flags change. Position indexes both the adapter and albums,
        // since both are filled from the same list.
        PhotoAlbum ab = adapter.getItem(position);
        markChosen(albums, position);
        adapter.notifyDataSetChanged();
        dismiss();
        if (chosenListener != null) {
            chosenListener.onPhotoAlbumChosen(ab);
        }
    }

    /**
     * Sets the tapped album's flag and clears every other one, so at most one album in the list is
     * marked. For example, index 2 of 4 leaves only album 2 true.
     */
    private void markChosen(ArrayList<PhotoAlbum> albums, int index) {
        for (int i = 0; i < albums.size(); i++) {
            PhotoAlbum album = albums.get(i);
            if (i == index) {
                album.isChosen = true;
            } else {
                album.isChosen = false;
            }
        }
    }


    public interface PhotoAlbumChosenListener {
        void onPhotoAlbumChosen(PhotoAlbum album);
    }
}
