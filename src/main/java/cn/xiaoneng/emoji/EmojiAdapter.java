/*
 * Adapter that shows one page of ChatEmojiBody items as fixed-size image cells, using the list
 * index as the item id.
 */
package cn.xiaoneng.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji panel.
 */
public class EmojiAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatEmojiBody> list;

    public EmojiAdapter(Context context, List<ChatEmojiBody> list) {
        this.context = context;
        this.list = list;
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
        // A recycled ImageView is reused; any other convertView is ignored and a new ImageView is
        // made.
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // Cells are 30 dp square, so at density 2.0 this gives 60 pixels; fractional results are
        // truncated toward zero.
        int size = (int) (30 * context.getResources().getDisplayMetrics().density);
        iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
        iv.setImageResource(list.get(position).getId());
        return iv;
    }
}
