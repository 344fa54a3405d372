/*
 * Base RecyclerView adapter that holds the item list and a LayoutInflater for subclasses. Holder
 * creation runs down a fixed chain of five overridable methods ending in null, and
 * onCreateViewHolder swaps a null result for an empty placeholder holder. Item access tolerates a
 * null list and out-of-range positions. setData, setItems and clear each replace the list and
 * notify a full change.
 */
package com.quavatro.ingkee.base.ui.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 适配器基类，持有数据列表与 LayoutInflater。
 * <p>
 * 子类用五个名字中的任意一个提供 holder：onCreateViewHolder 调 createItemHolder，默认依次转给
 * onCreateHolder → createHolder → createItemViewHolder → onCreateItemViewHolder（默认 null）。
 * 子类只覆盖其中一个，调用链就会走到它。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BaseRecyclerAdapter";

    protected final LayoutInflater inflater;
    protected List<T> data = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 子类没给出 holder 的 viewType 得到一个空白的 holder（RecyclerView 不接受 null）。
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = createItemHolder(parent, viewType);
        if (holder == null) {
            Log.w(TAG, getClass().getName() + " has no holder for view type " + viewType);
            // The placeholder is an empty View, so that viewType shows nothing visible; the
            // warning names the adapter class.
            holder = new BaseRecycleViewHolder(new View(parent.getContext()));
        }
        return holder;
    }

    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * End of the chain; a subclass that overrides none of the five gets the placeholder for every
     * view type.
     */
    public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the live list, not a copy; changing it needs a notify call afterwards.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * 越界时返回 null。
     */
    public T getItem(int position) {
        // E.g. with three items, positions 0 to 2 return items, while -1 or 3 return null.
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /**
     * 保存传入的列表本身（不复制），并刷新。null 当作空列表。
     */
    public void setData(List<T> list) {
        this.data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /**
     * 与 setData 相同，接受任意集合；List 按原样保存，其他集合复制成 List。
     * 参数为 Collection，子类可另有 setItems(List&lt;X&gt;) 而不冲突。
     */
    public void setItems(Collection<T> items) {
        // A null passes on to setData and becomes an empty list; a Set or other non-List is copied
        // in its iteration order.
        setData(items == null || items instanceof List ? (List<T>) items : new ArrayList<T>(items));
    }

    /**
     * 换成新的空列表并刷新；原列表不被修改。
     */
    public void clear() {
        this.data = new ArrayList<>();
        notifyDataSetChanged();
    }
}
