/*
 * Emoji picker panel that turns XNEmotion.emojiLists into ViewPager pages, one 7-column GridView
 * per inner list, with a row of dot indicators when there is more than one page. Tapping an emoji
 * appends its image span and a space to the EditText supplied by the host. The delete icon removes
 * either a whole bracketed token or one character before the cursor. mCurrentPageIndex, kept in
 * step by the page listener, chooses which page's adapter the shared click listener reads from.
 */
package cn.xiaoneng.chatoperator;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.xiaoneng.emoji.ChatEmojiBody;
import cn.xiaoneng.emoji.EmojiAdapter;
import cn.xiaoneng.emoji.XNEmotion;
import cn.xiaoneng.funcplus.ViewPagerAdapter;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情包选择界面
 */

public class EmojiFragment extends BaseChatExtensionFragment {

    private ViewPager mVpEmoji;
    private LinearLayout mPageIndicator;

    private List<List<ChatEmojiBody>> mEmojiData;
    private List<View> mEmojiPageList;
    private int mCurrentPageIndex;

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
        // Runs from the base onCreate, before onCreateView assigns mContext.
        XNEmotion.getInstance().initEmotionFunction(mContext);
        // Each inner list becomes one page of emojis.
        mEmojiData = XNEmotion.getInstance().emojiLists;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nt_chat_operator_fragment_emoji, container, false);
        mVpEmoji = (ViewPager) view.findViewById(R.id.vp_contains);
        mPageIndicator = (LinearLayout) view.findViewById(R.id.iv_image);
        return view;
    }

    @Override
    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    protected void initData()
    {
        // Order matters: the pages must exist before the pager uses them, and the pager must exist
        // before the indicator reads its current item.
        initEmojiData();
        initEmojiPager();
        initIndicator();
    }

    /**
     * 回收资源
     */
    protected void recycle() {
    }

    // 配置表情数据
    private void initEmojiData() {
        mEmojiPageList = new ArrayList<>();
        // Filled in the same order as the pages, so index i in mEmojiAdapterList is the adapter
        // for page i.
        mEmojiAdapterList = new ArrayList<>();
        for (int i = 0; i < mEmojiData.size(); i++) {
            GridView view = new GridView(mContext);
            EmojiAdapter adapter = new EmojiAdapter(mContext, mEmojiData.get(i));

            view.setAdapter(adapter);
            mEmojiAdapterList.add(adapter);
            // One listener is shared by every page and picks the adapter by mCurrentPageIndex.
            view.setOnItemClickListener(faceOnItemClickListener);
            view.requestFocus();
            view.setNumColumns(7);

            view.setBackgroundColor(0);
            view.setHorizontalSpacing(2);
            view.setVerticalSpacing(12);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(0, 14,  10, 0);
            view.setSelector(new ColorDrawable(0));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            view.setGravity(Gravity.CENTER);
            mEmojiPageList.add(view);
        }
    }

    // 配置表情ViewPager
    private void initEmojiPager() {
        mVpEmoji.setAdapter(new ViewPagerAdapter(mEmojiPageList));
        mVpEmoji.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updated here because the click listener ignores its parent view and relies on
                // this index to find the adapter.
                mCurrentPageIndex = position;
                updateIndicatorByPosition(position);
            }
        });
        mVpEmoji.setCurrentItem(0);
        // Keeps every page alive instead of recreating grids while swiping.
        mVpEmoji.setOffscreenPageLimit(mEmojiPageList.size());
    }

    // 初始化指示器
    private void initIndicator() {
        // No indicator is built for a single page or for no pages.
        if (null != mEmojiPageList && mEmojiPageList.size() > 1) {
            mPageIndicator.removeAllViews();

            // Sizes and margins are raw pixels, as LinearLayout.LayoutParams takes them.
            LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(12,12);
            ivLp.leftMargin = 12;
            ivLp.rightMargin = 12;
            for (int i = 0; i < mEmojiPageList.size(); i++) {
                ImageView iv = new ImageView(mContext);
                mPageIndicator.addView(iv,ivLp);
            }
            // Highlights the dot of the current item, which is 0 right after initEmojiPager.
            updateIndicatorByPosition(mVpEmoji.getCurrentItem());
        }
    }

    // 根据当前Position更新Indicator
    private void updateIndicatorByPosition(int position) {
        // Only the dot at position gets the selected image; every other dot gets the plain one.
        for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
            ((ImageView) mPageIndicator.getChildAt(i))
                    .setImageResource(i == position ? R.drawable.nt_emoji_point_2 : R.drawable.nt_emoji_point_1);
        }
    }

    private List<EmojiAdapter> mEmojiAdapterList;
    /**
     * 表情响应事件
     */
    private AdapterView.OnItemClickListener faceOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

            try {
                EmojiAdapter adapter = mEmojiAdapterList.get(mCurrentPageIndex);
                ChatEmojiBody emojiBean = (ChatEmojiBody) adapter.getItem(position);
                // The delete icon is recognised by its drawable id.
                if (emojiBean.getId() == R.drawable.nt_emoji_del_icon) {
                    int selection = mEditTextToControl.getSelectionStart();
                    String text = mEditTextToControl.getText().toString();
                    // Example: the text "hi[smile]" with the cursor at 9 has "]" at index 8 and
                    // the nearest "[" at index 2, so indices 2 to 9 are removed and "hi" is left;
                    // without a closing "]", one character is deleted.
                    if (selection > 1) {
                        String text2 = text.substring(selection - 1, selection);
                        if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0) {
                            int start = text.lastIndexOf("[", selection - 1);
                            int end = selection;
                            mEditTextToControl.getText().delete(start, end);
                            return;
                        }
                        mEditTextToControl.getText().delete(selection - 1, selection);
                    }
                    // When the cursor is just after the first character, that character is
                    // removed; at position 0 nothing is deleted.
                    if(selection==1)
                    {
                        mEditTextToControl.getText().delete(selection - 1, selection);
                    }
                }
                // Only items with a non-empty character string are inserted, appended at the end
                // of the text rather than at the cursor and followed by a space.
                if (!TextUtils.isEmpty(emojiBean.getCharacter())) {
                    SpannableString spannableString = XNEmotion.addFace(mContext, emojiBean.getId(), emojiBean.getCharacter());
                    mEditTextToControl.append(spannableString);
                    mEditTextToControl.append(" ");
                }
            } catch (Exception e) {
                // Any failure, such as mEditTextToControl still being null before
                // setChatArguments, is printed and the tap is dropped.
                e.printStackTrace();
            }
        }
    };


    /**
     * 所需要展示的容器高度
     */
    public int getContainerHeight() {
        // Same 210 height as the photo panel.
        return 210;
    }

}
