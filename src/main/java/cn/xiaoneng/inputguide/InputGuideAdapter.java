/*
 * Backs the input-guide list. It holds at most five guide strings and the keyword they matched,
 * and shows each string on a TextView inflated in advance. updateData clips the list, stores the
 * keyword and refreshes the list. getView fills a row and colors the first occurrence of the
 * keyword when highlighting is on.
 */
package cn.xiaoneng.inputguide;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xiaoneng.utils.NtLog;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class InputGuideAdapter extends BaseAdapter {
    private List<String> mData;
    private List<TextView> mViewList;

    private String mLastKeyword;

    /**
     * Caps both the stored list and the number of pre-inflated rows, which keeps every position
     * passed to getView inside mViewList.
     */
    private int mMaxItemCount = 5;
    private boolean mNeedSpan = true;
    private int mSpanColor = InputGuideContract.InputGuidePresenter.SPAN_COLOR;

    public InputGuideAdapter(Context context) {
        mData = new ArrayList<>();

        initViewList(context);
    }

    public void updateData(String keyword, List<String> data) {
        this.mLastKeyword = keyword;
        this.mData = clipListByMaxItemCount(data);

        NtLog.e_logic("Keyword : " + keyword + ", List : " + mData);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is taken from the pre-inflated list by position instead of being inflated,
            // which relies on the count never passing mMaxItemCount.
            convertView = mViewList.get(position);
        }

        fillItemContent((TextView) convertView, getItem(position));

        return convertView;
    }

    /**
     * Ensure that the data list actually saved does not exceed the maximum value
     */
    private List<String> clipListByMaxItemCount(List<String> list) {
        // For example, 8 items keep indices 0 to 4, and null becomes an empty list so getCount
        // returns 0. The clipped result from subList is a view backed by the caller's list.
        if (list != null) {
            if (list.size() > mMaxItemCount) {
                list = list.subList(0, mMaxItemCount);
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Pre-inflate the ItemView data structure to avoid layout_inflate operation in getView().
     */
    private void initViewList(Context context) {
        mViewList = new ArrayList<>();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View item;
        for (int i = 0; i < mMaxItemCount; i++) {
            // Inflated with no parent. The layout's root must be a TextView, or the cast below
            // throws.
            item = View.inflate(context, R.layout.nt_item_input_guide, null);
            mViewList.add((TextView) item);
        }
    }

    private void fillItemContent(TextView itemView, String content) {

        if (itemView != null) {
            if (checkNeedSpan(content)) {
                itemView.setText(setSpan(content));
            } else {
                itemView.setText(content);
            }
        }
    }

    /**
     * Spannable strings are only set when mNeedSpan is enabled and where content contains keywords.
     * Therefore, the test here is the full condition of whether the standard content can be set and keywords.
     */
    private boolean checkNeedSpan(String content) {
        return mNeedSpan && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(mLastKeyword) && content.contains(mLastKeyword);
    }

    private SpannableString setSpan(String content) {
        SpannableString spannableString = new SpannableString(content);

        // Only the first occurrence is colored; for example, keyword "在不" in "在不在?" gives start 0
        // and end 2.
        int start = content.indexOf(mLastKeyword);
        int end = start + mLastKeyword.length();
        spannableString.setSpan(new ForegroundColorSpan(mSpanColor), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
