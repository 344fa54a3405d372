/*
 * Grid adapter for the camera strip that builds each cell in code instead of from a layout: a
 * square FrameLayout holding a center-cropped ImageView and a CheckBox pinned to the top right.
 * Recycled cells are rebound in place. Glide loads the picture from the Image's file path, and the
 * box mirrors isChecked. setList replaces the data and refreshes.
 */
package cn.xiaoneng.album.cameraselect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.xiaoneng.album.cameraselect.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera strip's pictures, each with a mark showing whether it is chosen.
 */
public class CameraPhotoAdapter extends BaseAdapter {

    private final Context context;
    private List<Image> list = new ArrayList<>();

    public CameraPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Image> list) {
        this.list = list == null ? new ArrayList<Image>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout item = (FrameLayout) convertView;
        if (item == null) {
            item = new FrameLayout(context);
            // Converts 100 dp to pixels; at density 2.0 a cell is 200 by 200 px.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            item.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(iv, new FrameLayout.LayoutParams(-1, -1));
            CheckBox cb = new CheckBox(context);
            // Not clickable or focusable, so the box only shows isChecked and does not take the
            // cell's touches or focus.
            cb.setClickable(false);
            cb.setFocusable(false);
            item.addView(cb, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        }
        Image image = list.get(position);
        // Child 0 is the ImageView and child 1 the CheckBox, the order they were added in when the
        // cell was built.
        Glide.with(context).load(new File(image.path)).into((ImageView) item.getChildAt(0));
        ((CheckBox) item.getChildAt(1)).setChecked(image.isChecked);
        return item;
    }
}
