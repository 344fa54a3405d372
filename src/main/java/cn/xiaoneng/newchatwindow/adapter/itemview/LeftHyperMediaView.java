/*
 * Chat-list item for a hypermedia message from the agent. It reuses the centre hypermedia layout,
 * hides that layout's preview view, and renders the message's html into the WebView through
 * NHyperMsg.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.xiaoneng.richtext.NHyperMsg;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

/**
 * Incoming hypermedia item: the message's html in a WebView.
 */
public class LeftHyperMediaView extends BaseView {

    public WebView wv_left;

    public LeftHyperMediaView(Context context) {
        super(context);
    }

    public LeftHyperMediaView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public LeftHyperMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_centerhyper;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // The WebView keeps the centre layout's id; only the field name refers to the left side.
        wv_left = (WebView) findViewById(R.id.wv_center);
        findViewById(R.id.preview).setVisibility(GONE);
    }

    public void setData(NMsg entity) {
        // Rendering is skipped when hyperhtml is null or empty; the new NHyperMsg instance is not
        // stored in a field.
        if (!TextUtils.isEmpty(entity.hyperhtml)) {
            new NHyperMsg(wv_left, entity);
        }
    }
}
