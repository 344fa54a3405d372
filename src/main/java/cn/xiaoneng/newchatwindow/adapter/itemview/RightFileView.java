/*
 * Binds a right-hand file-message row: onCreate looks up the avatar and send-time views, and
 * setData has the shared MsgTools helper wire the avatar click and the timestamp for the message.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class RightFileView extends BaseView {

    public XNCustomImageView iv_userhead;
    public TextView tv_lt_sendtime;

    public RightFileView(Context context) {
        super(context);
    }

    public RightFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RightFileView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_right_file;
    }
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        iv_userhead = (XNCustomImageView) findViewById(R.id.div_userhead);
        tv_lt_sendtime = (TextView) findViewById(R.id.tv_sendtime);
    }

    /**
     * position is not used; the message and positionType go to initTimeStampShow. Any exception is
     * printed and the row keeps what it showed before.
     */
    public void setData(int position, int positionType, NMsg msg){
        try{

            msgTools.setUserIconClickListener(iv_userhead);
            msgTools.initTimeStampShow(tv_lt_sendtime, msg, positionType);
        }catch(Exception e){

            e.printStackTrace();
        }

    }
}
