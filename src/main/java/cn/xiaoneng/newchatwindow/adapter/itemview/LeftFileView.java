/*
 * Left-side file message row that binds the user icon click, the timestamp and an optional
 * nickname row. setData needs msgTools from the two-argument constructor. Without it, the first
 * call throws a NullPointerException, which is caught and printed, and the rest of the binding is
 * skipped.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class LeftFileView extends BaseView {
    public TextView tv_lt_sendtime;
    public XNCustomImageView iv_userhead;
    private TextView l_text_uname;
    private RelativeLayout l_rl_text_uname;

    public LeftFileView(Context context) {
        super(context);
    }

    public LeftFileView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public LeftFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_left_file;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    /**
     * Looks up child views in the inflated layout; runs from the BaseView constructor by way of
     * onCreate.
     */
    private void initView() {
        iv_userhead = (XNCustomImageView) findViewById(R.id.div_userhead);
        tv_lt_sendtime=(TextView)findViewById(R.id.tv_sendtime);
        l_rl_text_uname=(RelativeLayout)findViewById(R.id.l_rl_text_uname);
        l_text_uname=(TextView)findViewById(R.id.l_text_uname);
    }

    public void setData(int chattingPersonicon,int position,NMsg leftFileentity) {
        // Steps run in order inside one try, so an exception in any step leaves the later steps
        // undone.
        try {
            //设置点击事件
            msgTools.setUserIconClickListener(iv_userhead);
            //设置时间戳
            msgTools.initTimeStampShow(tv_lt_sendtime,leftFileentity,position);
            //设置昵称
            if (GlobalUtilFactory.getGlobalUtil().isShowKFName) {
                l_rl_text_uname.setVisibility(VISIBLE);
                String name =leftFileentity.userName;
                if (!TextUtils.isEmpty(name)) {
                    l_text_uname.setText(name);
                }
                else {
                    l_rl_text_uname.setVisibility(GONE);
                }


            } else {
                l_rl_text_uname.setVisibility(GONE);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
