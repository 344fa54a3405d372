/*
 * Shows a fixed layout for a chat row and binds nothing from the message itself; setData only
 * wires the avatar click through msgTools.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class UnknownView extends BaseView {
    /**
     * 绑定用户头像view
     **/
    public XNCustomImageView iv_userhead;

    public UnknownView(Context context) {
        super(context);
    }

    public UnknownView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public UnknownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnknownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_unknown;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        // The avatar is looked up under div_userhead, unlike the ids used by the other row
        // layouts.
        iv_userhead = (XNCustomImageView) findViewById(R.id.div_userhead);
    }

    public void setData(int type, final int position, final NMsg nMsg) {
        try {
            // Any exception from wiring the click is only printed, which leaves the row without an
            // avatar handler.
            msgTools.setUserIconClickListener(iv_userhead);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
