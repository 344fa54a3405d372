/*
 * Builds a plus-panel fragment that shows extension functions as grid pages inside a view pager
 * with dot indicators. initCustomData copies the function list from the NewFunctionCallBack
 * singleton, keeps only entries whose plusFunctionType is 1 and stores them as one page in
 * mFuncData. initData then turns each page into a GridView, adds one indicator dot per page when
 * there is more than one page, and hands the grids to the pager, whose page changes repaint the
 * dots. A grid item click looks up the item through mFuncAdapterList and passes its functionName
 * back to the singleton with the hosting activity.
 */
package cn.xiaoneng.chatoperator;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.xiaoneng.funcplus.FunctionPlusAdapter;
import cn.xiaoneng.funcplus.FunctionSettingsBody;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.funcplus.ViewPagerAdapter;
import cn.xiaoneng.uiview.MyViewPager;
import cn.xiaoneng.utils.common.ToastUtils;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FuncFragment extends BaseChatExtensionFragment {

    private static final int MAX_COLUMNS_NUM = 4;        // 功能扩展列数
    private static final int MAX_NUMBER_PER_PAGE = 8;    // 功能扩展每页数量

    private int mColumnsNum;//功能扩展的列数
    /**
     * Per-page item count; it and mColumnsNum are set only when the singleton's list is non-null,
     * and otherwise stay 0.
     */
    private int mSinglePageFuncNum;

    /**
     * 页码指示器
     */
    private LinearLayout mPageIndicator;
    /**
     * 内容
     */
    private MyViewPager mVpFunc;
    private List<View> mFuncPageList;//Gridview的集合
    private List<FunctionPlusAdapter> mFuncAdapterList;//Gridview的Adapter的集合

    private int mCurrentPageIndex;//当前页

    private ToastUtils mToast;
    /**
     * 功能扩展项的list
     */
    public List<FunctionSettingsBody> mFuncList = new CopyOnWriteArrayList<>();
   //用于显示的
    private List<List<FunctionSettingsBody>> mFuncData;

    @Override
    public int getContainerHeight() {
        return 210;
    }

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
        mToast = new ToastUtils();
        //功能扩展项
        initFuncs();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nt_chat_operator_fragment_func, parent, false);
        mVpFunc = (MyViewPager) view.findViewById(R.id.vp_contains);
        mPageIndicator = (LinearLayout) view.findViewById(R.id.iv_image);
        return view;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // 初始化数据
        initFuncData();
        // initFuncData must run first because both the indicator and the pager read the
        // mFuncPageList it rebuilds.
        initIndicator();
        initFuncPager();
    }

    @Override
    public void onVisiabilityChanged(boolean isVisiable) {
        // Re-notifies every grid's adapter so the items re-render on a visibility change; a page
        // that is not a GridView with a BaseAdapter raises a cast error that is printed and
        // skipped.
        if (mFuncPageList != null) {
            for (View view : mFuncPageList) {
                try {
                    ((BaseAdapter) ((GridView) view).getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void recycle() {

    }

    /**
     * 筛选出加号面板中的功能扩展项
     */
    private void initFuncs() {
        try {
            List<FunctionSettingsBody> mFunctionListTemp = NewFunctionCallBack.getInstance().functionList;
            if (null != mFunctionListTemp) {
                // Copying into a new list means the removals below leave the singleton's list
                // unchanged.
                mFuncList = new CopyOnWriteArrayList<>(mFunctionListTemp);
                mColumnsNum = MAX_COLUMNS_NUM;
                mSinglePageFuncNum = MAX_NUMBER_PER_PAGE;
                // Rounds the page count up: 10 items give 10 / 8 = 1, and the remainder 2 adds one
                // more, so 2.
                int size = mFuncList.size() / MAX_NUMBER_PER_PAGE;
                if (mFuncList.size() % MAX_NUMBER_PER_PAGE != 0) {
                    size++;
                }
                // The copy-on-write list's iterator walks a snapshot, so removing entries inside
                // this loop does not disturb the iteration.
                for (FunctionSettingsBody body : mFuncList) {
                    if (body.plusFunctionType != 1) {
                        mFuncList.remove(body);
                    }
                }
                // All filtered items go into a single page, so mFuncData holds exactly one list
                // here whatever the item count.
                mFuncData = new ArrayList<>();
                mFuncData.add(mFuncList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化功能扩展页
     */
    public void initFuncData() {
        try {
            // Both lists are recreated on each call, so a null mFuncData leaves them empty rather
            // than null, and the pager then gets zero pages.
            mFuncPageList = new ArrayList<View>();
            this.mFuncAdapterList = new ArrayList<FunctionPlusAdapter>();
            if (mFuncData == null) {
                return;
            }
            for (int x = 0; x < mFuncData.size(); x++) {
                // One GridView and one adapter per page, added in page order, so an index into
                // mFuncAdapterList matches the page index.
                GridView view = new GridView(mContext);
                FunctionPlusAdapter adapter = new FunctionPlusAdapter(mContext, mFuncData.get(x));
                view.setAdapter(adapter);
                view.requestFocus();
                mFuncAdapterList.add(adapter);
                view.setOnItemClickListener(functionOnItemClickListener);
                //列数
                view.setNumColumns(mColumnsNum);
                view.setHorizontalSpacing(0);
                view.setVerticalSpacing(0);
                view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                view.setCacheColorHint(0);
                view.setPadding(1, 0, 1, 1);
                view.setVerticalScrollBarEnabled(false);
                view.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                view.setGravity(Gravity.TOP);
                mFuncPageList.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {
        // A single page gets no dots, and old dots are cleared only when rebuilding for two or
        // more pages.
        if (mFuncPageList != null && mFuncPageList.size() > 1) {
            mPageIndicator.removeAllViews();
            //这里将生成页码的indicator
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.leftMargin = 12;
            params.rightMargin = 12;

            for (int i = 0; i < mFuncPageList.size(); i++) {
                ImageView imageView = new ImageView(mContext);
//添加页码小圆点
                mPageIndicator.addView(imageView, params);
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initFuncPager() {
        try {
            mVpFunc.setAdapter(new ViewPagerAdapter(mFuncPageList));
            mVpFunc.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateIndicatorByPosition(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据position更新指示器
     *
     * @param position
     */
    private void updateIndicatorByPosition(int position) {
        // Highlights only the dot whose index equals the selected page; for example, position 1 of
        // 3 pages gives point_1, point_2, point_1.
        for (int x = 0; x < mPageIndicator.getChildCount(); x++) {
            ImageView iv_point = (ImageView) mPageIndicator.getChildAt(x);
            iv_point.setImageResource(x == position ? R.drawable.nt_emoji_point_2 : R.drawable.nt_emoji_point_1);
        }
    }

    /**
     * Function的Item点击事件
     */
    AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
            try {
                // Takes the adapter at mCurrentPageIndex, reads the item at the clicked grid
                // position and forwards its functionName; any failure, such as an out-of-range
                // index, is swallowed silently.
                FunctionPlusAdapter mFuncPlusAdapter = mFuncAdapterList.get(mCurrentPageIndex);
                FunctionSettingsBody functionSettingsBody = (FunctionSettingsBody) mFuncPlusAdapter.getItem(paramInt);
                NewFunctionCallBack.getInstance().xiaonengCallBack(getActivity(), functionSettingsBody.functionName);
            } catch (Exception localException) {
            }
        }
    };

    private void showToast(int id) {
        // Resolves the string resource through mContext before handing the text to the toast
        // helper.
        mToast.showToast(mContext, mContext.getResources().getString(id));
    }

}
