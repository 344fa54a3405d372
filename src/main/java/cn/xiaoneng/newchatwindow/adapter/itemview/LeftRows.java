package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

/**
 * The incoming (agent) rows reuse the outgoing rows' layouts: the row holding the head portrait
 * is mirrored so the head comes first, and a name line is added above it.
 */
final class LeftRows {

    private LeftRows() {
    }

    /**
     * Mirrors the row that holds head (a direct child of the row) and returns the added name line.
     */
    static TextView mirror(LinearLayout root, View head) {
        ViewGroup row = (ViewGroup) head.getParent();
        int n = row.getChildCount();
        View[] children = new View[n];
        for (int i = 0; i < n; i++) {
            children[i] = row.getChildAt(i);
        }
        row.removeAllViews();
        for (int i = n - 1; i >= 0; i--) {
            row.addView(children[i]);
        }
        if (row instanceof LinearLayout) {
            ((LinearLayout) row).setGravity(Gravity.LEFT);
        }
        TextView name = new TextView(root.getContext());
        name.setVisibility(View.GONE);
        int index = root.indexOfChild(row);
        root.addView(name, index < 0 ? root.getChildCount() : index);
        return name;
    }

    /**
     * Shows the agent's name when the visitor chose to see it.
     */
    static void showName(TextView name, NMsg msg) {
        boolean show = GlobalUtilFactory.getGlobalUtil() != null && GlobalUtilFactory.getGlobalUtil().isShowKFName
                && msg != null && msg.userName != null && msg.userName.length() > 0;
        name.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            name.setText(msg.userName);
        }
    }
}
