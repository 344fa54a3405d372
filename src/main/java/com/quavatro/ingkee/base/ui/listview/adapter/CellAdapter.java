/*
 * ListView adapter whose rows are instances of one ListCell class, built by reflection. getView
 * reuses the recycled row when it is an instance of that class, otherwise constructs a new one,
 * then has it bind the item at its position.
 */
package com.quavatro.ingkee.base.ui.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavatro.ingkee.base.ui.listview.cell.ListCell;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 每行是一个 ListCell 的列表适配器：cellClass 须是带 (Context) 构造函数的 View，行视图按需创建并复用。
 */
public class CellAdapter<T> extends BaseAdapter {

    private final Class<? extends ListCell> cellClass;
    private List<T> data = new ArrayList<>();

    public CellAdapter(Class<? extends ListCell> cellClass) {
        this.cellClass = cellClass;
    }

    /**
     * 保存传入的列表本身并刷新；null 当作空。
     */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // A null or foreign convertView fails isInstance, so a new cell is built.
        if (!cellClass.isInstance(cell)) {
            cell = newCell(parent.getContext());
        }
        ((ListCell<T>) cell).bindData(getItem(position), position);
        return cell;
    }

    private View newCell(Context context) {
        try {
            // Needs a public constructor taking exactly a Context; a class that is not a View
            // fails the cast below.
            Constructor<? extends ListCell> constructor = cellClass.getConstructor(Context.class);
            return (View) constructor.newInstance(context);
        } catch (Exception e) {
            // Any failure to build or cast the cell ends up here.
            throw new IllegalStateException("cannot create cell " + cellClass.getName(), e);
        }
    }
}
