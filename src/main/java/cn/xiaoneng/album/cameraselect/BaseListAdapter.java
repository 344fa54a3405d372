/*
 * Base adapter over a raw List that inflates each new row from the subclass's getItemLayout and
 * attaches a ViewHolder as the row's tag. Recycled rows reuse that holder, so the subclass's
 * three-argument getView gets a holder whose findViewById looks each id up once and then answers
 * from its cache. setList swaps the data and refreshes the list.
 */
package cn.xiaoneng.album.cameraselect;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List, whose rows are inflated from getItemLayout() and bound through a
 * ViewHolder that caches the row's views.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public static class ViewHolder {
        private final View root;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View root) {
            this.root = root;
        }

        /**
         * Results are cached per id. An id the row lacks stores null, and since get also returns
         * null for it, that id is looked up again on every call.
         */
        public View findViewById(int id) {
            View v = views.get(id);
            if (v == null) {
                v = root.findViewById(id);
                views.put(id, v);
            }
            return v;
        }
    }

    protected Context context;
    private List list = new ArrayList();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setList(List list) {
        // A null list becomes an empty one, so getCount and getItem never dereference null.
        this.list = list == null ? new ArrayList() : list;
        notifyDataSetChanged();
    }

    public abstract int getItemLayout();

    public abstract View getView(int pos, View convertView, ViewHolder holder);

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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getView(position, convertView, holder);
    }
}
